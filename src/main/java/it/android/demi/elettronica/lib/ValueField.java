/*
 * Formats a double for display and guards what may be stored in it. setValue runs accepts against
 * the zero, sign, min/max and step rules, stores the value and calls refresh, which writes
 * getDisplayText into the TextView unless there is no view or updates are off. format picks a
 * power of 1000 for the SI prefix, rounds through round and appends prefix and unit. Every setter
 * that changes the text ends in refresh. fillIntent and fromIntent carry the value, unit and rules
 * through Intent extras under keys prefixed with the package name, so the receiving side can
 * rebuild an equivalent field without a view.
 */
package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * One number shown in a TextView as label + separator + value with SI prefix + unit. Tapping the
 * view calls the activity's listener; a null listener makes it an output field. setValue refuses
 * values outside the limits, which also travel to SetValueDialog.
 */
public class ValueField {
    /**
     * Indexed by the power of 1000 plus 4, so index 0 is 10^-12 and index 8 is 10^12; format
     * clamps the power to -4..4 to stay inside the array.
     */
    private static final String[] PREFIXES = {"p", "n", "\u00B5", "m", "", "k", "M", "G", "T"};

    private String label;
    private String unit;
    private final String separator;
    private final TextView view;
    private final View.OnClickListener listener;
    private double value;

    boolean allowZero;
    boolean allowNegative;
    private float minLimit, maxLimit;
    private boolean minOn, maxOn;
    private int stepCount;   // 0: any value, else an integer 0 ... stepCount-1

    private boolean showName = true;
    private boolean usePrefix = true;
    private boolean compact;
    private boolean updateEnabled = true;
    private int decimals = -1;   // -1: 3 significant digits

    public ValueField(String label, String unit, String separator, boolean allowZero, Activity act,
                      TextView view, View.OnClickListener l) {
        this.label = label;
        this.unit = unit;
        this.separator = separator;
        this.allowZero = allowZero;
        this.view = view;
        this.listener = l;
        // An output field (null listener) gets no click listener and is not clickable; refresh
        // then paints the text for the initial value 0.
        setEditable(l != null);
        refresh();
    }

    public ValueField(String label, String unit, String separator, boolean allowZero, Activity act,
                      TextView view, View.OnClickListener l, boolean showName) {
        this(label, unit, separator, allowZero, act, view, l);
        // The first refresh ran with showName true, so setShowName repaints with the requested
        // setting.
        setShowName(showName);
    }

    /** A formatter without a view; it takes any value. */
    public ValueField(String label, double value, String unit, Activity act) {
        // A null view makes every refresh do nothing, so this instance only formats; the value is
        // assigned directly, without going through accepts.
        this(label, unit, "", true, act, null, null);
        this.allowNegative = true;
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /** False, with the value unchanged, when v breaks the limits. */
    public boolean setValue(double v) {
        if (!accepts(v))
            return false;
        value = v;
        refresh();
        return true;
    }

    boolean accepts(double v) {
        // The limits are compared in float precision, so a double that rounds to the limit passes:
        // with setMax(1.5f), v = 1.5000000001 becomes 1.5f and is accepted.
        float f = (float) v;   // the limits are floats
        // Every rule must hold, and the step rule comes on top of the others: with stepCount 4
        // only 1, 2 and 3 pass, plus 0 when allowZero is set, while 2.5 and 4 are refused.
        return (v != 0 || allowZero) && (v >= 0 || allowNegative)
                && (!minOn || f >= minLimit) && (!maxOn || f <= maxLimit)
                && (stepCount == 0 || (v == Math.rint(v) && v < stepCount));
    }

    public String getName() {
        return label;
    }

    public String getLabel() { return getName(); }

    public void setLabel(String label) {
        this.label = label;
        refresh();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        refresh();
    }

    /** Value and unit, e.g. "4.7 k\u2126". */
    public String getValueText() {
        return format(value);
    }

    public String getValueWithUnit() { return getValueText(); }
    public String getFormattedValue() { return getValueText(); }

    /** The view text: label, separator, value and unit. */
    public String getDisplayText() {
        // With showName off or an empty label, only the value text is shown, without the
        // separator.
        return showName && !label.isEmpty() ? label + separator + getValueText() : getValueText();
    }

    public String toDisplayString() { return getDisplayText(); }
    public String getFormatted() { return getDisplayText(); }

    /** For a chart axis on a log10 scale: the value is an exponent, shown as 10^value (3 -> "1k"). */
    public String getCompactText() {
        // The space before the prefix depends on compact: 3 gives "1 k" followed by the unit, and
        // "1k" only with compact set.
        return format(Math.pow(10, value));
    }

    private String format(double v) {
        boolean prefix = usePrefix && stepCount == 0;   // an integer code is shown in full
        // p stays 0 for NaN, infinity, zero, or when prefixes are off, so the suffix is then just
        // the unit.
        int p = 0;   // power of 1000
        String number;
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            number = Double.isNaN(v) ? "NaN" : v > 0 ? "\u221E" : "-\u221E";
        } else {
            // The power is floor(floor(log10|v|)/3), clamped to -4..4. The outer floor rounds
            // negatives down, so 0.047 (exponent -2) gives floor(-0.67) = -1, milli, shown as 47
            // m. 4700 gives 1, kilo. 1e-15 would give -5 and is clamped to pico, shown as 0.001 p.
            if (prefix && v != 0)
                p = (int) Math.max(-4, Math.min(4, Math.floor(Math.floor(Math.log10(Math.abs(v))) / 3)));
            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its
            // binary expansion; scaling by -3p moves the value into the chosen prefix, e.g. 4700
            // to 4.7.
            BigDecimal m = round(BigDecimal.valueOf(v).scaleByPowerOfTen(-3 * p), prefix);
            // Rounding can reach 1000 within the current prefix. 999.6 rounds to 1.00E+3 with p 0,
            // so the value is rescaled with the next prefix and shown as 1 k. At tera there is no
            // next prefix, and 1000 T stays.
            if (prefix && m.abs().compareTo(BigDecimal.valueOf(1000)) >= 0 && p < 4)
                m = round(BigDecimal.valueOf(v).scaleByPowerOfTen(-3 * ++p), true);
            // A zero of any scale prints as "0"; otherwise trailing zeros are dropped and
            // toPlainString avoids exponent notation, so 1.00E+3 prints as 1000 and 4.70 as 4.7.
            number = m.signum() == 0 ? "0" : m.stripTrailingZeros().toPlainString();
        }
        String suffix = PREFIXES[p + 4] + unit;
        // An empty prefix and unit leave the bare number, with no trailing space.
        return suffix.isEmpty() ? number : number + (compact ? "" : " ") + suffix;
    }

    // Without a prefix, at least 3 decimals so that close values stay apart.
    private BigDecimal round(BigDecimal m, boolean prefix) {
        // A count set by setDecimals wins over both other modes and rounds half up to that many
        // decimals: 2 turns 4.716 into 4.72.
        if (decimals >= 0)
            return m.setScale(decimals, RoundingMode.HALF_UP);
        // With a prefix, three significant digits: 4.7163 becomes 4.72.
        if (prefix)
            return m.round(new MathContext(3, RoundingMode.HALF_UP));
        // precision - scale - 1 is the decimal exponent of the leading digit, so the scale keeps
        // three significant digits for small numbers and at least three decimals otherwise.
        // 0.0012345 (exponent -3) gets scale 5, giving 0.00123; 12345.678 (exponent 4) gets scale
        // 3.
        return m.setScale(Math.max(3, 2 - (m.precision() - m.scale() - 1)), RoundingMode.HALF_UP);
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
        refresh();
    }

    public void setUsePrefix(boolean usePrefix) {
        this.usePrefix = usePrefix;
        refresh();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        refresh();
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
        refresh();
    }

    private void refresh() {
        if (view != null && updateEnabled)
            view.setText(getDisplayText());
    }

    /** While off, setValue leaves the view text alone; turning it on refreshes it. */
    public void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
        refresh();
    }

    // Nothing listens to value changes here, so there is nothing to suspend.
    public void setListening(boolean listening) {
    }

    // Limits; the boolean of the two-argument forms is not used.
    public void setMin(float min) {
        // Enables the limit without re-checking the stored value: only later setValue calls are
        // refused, and the text is not refreshed.
        minLimit = min;
        minOn = true;
    }

    public void setMin(float min, boolean unused) { setMin(min); }
    public void setMinLimit(float min, boolean unused) { setMin(min); }

    public void setMax(float max) {
        maxLimit = max;
        maxOn = true;
    }

    public void setMax(float max, boolean unused) { setMax(max); }
    public void setMaxLimit(float max, boolean unused) { setMax(max); }

    /**
     * Turning a limit off keeps its number, so turning it back on restores the same bound.
     */
    public void setMinLimitEnabled(boolean on) {
        minOn = on;
    }

    public void setMaxLimitEnabled(boolean on) {
        maxOn = on;
    }

    public float getMinLimit() {
        return minLimit;
    }

    public float getMaxLimit() {
        return maxLimit;
    }

    /** The value must stay below x. */
    public void keepBelow(float x) {
        // -nextUp(-x) is the largest float below x. Because accepts compares in float, with x = 1
        // a value such as 0.99999999 rounds to 1.0f and is refused.
        setMax(-Math.nextUp(-x));   // the float just below x
    }

    /** The value must stay above x. */
    public void keepAbove(float x) {
        // Math.nextUp gives the smallest float above x, so x itself and any double that rounds to
        // x as a float are refused.
        setMin(Math.nextUp(x));
    }

    public void setNegativeAllowed(boolean allowed) {
        allowNegative = allowed;
    }

    public void setAllowNegative(boolean allowed) { setNegativeAllowed(allowed); }

    public void setStepCount(int count) {
        // The text is refreshed because a nonzero count turns the prefix off and shows the integer
        // in full.
        stepCount = count;
        refresh();
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setEnabled(boolean enabled) {
        if (view != null)
            view.setEnabled(enabled);
    }

    /** Whether a tap opens the dialog (never for an output field). */
    public void setEditable(boolean editable) {
        if (view != null) {
            view.setOnClickListener(editable ? listener : null);
            // Set after the listener because setOnClickListener makes the view clickable; an
            // editable field with a null listener therefore ends up not clickable.
            view.setClickable(editable && listener != null);
        }
    }

    public void setEnabledForEdit(boolean editable) { setEditable(editable); }
    public void setReadOnly(boolean readOnly) { setEditable(!readOnly); }

    public void setVisible(boolean visible) {
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Puts value, name, unit and limits into the Intent that starts SetValueDialog. */
    public void fillIntent(Intent i, String packageName) {
        // A disabled limit is sent as an infinity, so fromIntent can always enable both limits: no
        // finite value lies below negative infinity or above positive infinity.
        i.putExtra(packageName + ".comp_name", label)
                .putExtra(packageName + ".comp_value", value)
                .putExtra(packageName + ".comp_unit", unit)
                .putExtra(packageName + ".comp_zero", allowZero)
                .putExtra(packageName + ".comp_negative", allowNegative)
                .putExtra(packageName + ".comp_min", minOn ? minLimit : Float.NEGATIVE_INFINITY)
                .putExtra(packageName + ".comp_max", maxOn ? maxLimit : Float.POSITIVE_INFINITY)
                .putExtra(packageName + ".comp_steps", stepCount);
    }

    public void putToIntent(Intent i, String packageName) { fillIntent(i, packageName); }
    public void prepareIntent(Intent i, String packageName) { fillIntent(i, packageName); }
    public void putIntentExtras(Intent i, String packageName) { fillIntent(i, packageName); }
    public void putExtras(Intent i, String packageName) { fillIntent(i, packageName); }
    public void putDialogExtras(Intent i, String packageName) { fillIntent(i, packageName); }

    /** The field fillIntent described, without a view (for SetValueDialog). */
    static ValueField fromIntent(Intent i, String packageName, Activity act) {
        // Starts from the view-less formatter and then overrides its permissive zero and sign
        // flags; extras missing from the Intent fall back to 0 for the value and false for the
        // flags.
        ValueField f = new ValueField(i.getStringExtra(packageName + ".comp_name"),
                i.getDoubleExtra(packageName + ".comp_value", 0), i.getStringExtra(packageName + ".comp_unit"), act);
        f.allowZero = i.getBooleanExtra(packageName + ".comp_zero", false);
        f.allowNegative = i.getBooleanExtra(packageName + ".comp_negative", false);
        f.setMin(i.getFloatExtra(packageName + ".comp_min", Float.NEGATIVE_INFINITY));
        f.setMax(i.getFloatExtra(packageName + ".comp_max", Float.POSITIVE_INFINITY));
        // Assigned directly rather than through setStepCount, since there is no view to refresh.
        f.stepCount = i.getIntExtra(packageName + ".comp_steps", 0);
        return f;
    }
}
