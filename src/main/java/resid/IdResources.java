/*
 * Exposes R.id.exit_checkbox as exitCheckbox; the private constructor keeps the class from being
 * instantiated.
 */
package resid;

import it.android.demi.elettronica.R;

/**
 * View ids looked up in the layouts of resid.LayoutResources.
 */
public final class IdResources {

    public static final int exitCheckbox = R.id.exit_checkbox;

    private IdResources() {}
}
