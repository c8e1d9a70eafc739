/*
 * Gives R.string ids names for use by other classes; the private constructor keeps the class from
 * being instantiated.
 */
package resid;

import it.android.demi.elettronica.R;

/**
 * String ids used by the dialogs and helpers. These are compile-time constants, inlined into
 * callers.
 */
public final class StringResources {

    public static final int update = R.string.update;
    public static final int later = R.string.later;
    public static final int confirm = R.string.confirm;
    public static final int cancel = R.string.cancel;
    public static final int formatPattern = R.string.format_pattern;
    public static final int formatArg = R.string.format_arg;
    public static final int invalidSignatureMessage = R.string.invalid_signature_message;
    public static final int closeLabel = R.string.close;
    public static final int rationaleTitle = R.string.rationale_title;
    public static final int rationaleMessage = R.string.rationale_message;
    /**
     * The same id as cancel under a second name, so both always resolve to the same string.
     */
    public static final int cancelLabel = R.string.cancel;

    private StringResources() {}
}
