/*
 * A number entry screen started by a calculator's onClick. It rebuilds the field from the intent
 * extras, shows the field's name with its current value as a hint, and on OK parses and checks the
 * text before returning it. Cancel returns RESULT_CANCELED, which every calculator shown ignores.
 */
package it.android.demi.elettronica.lib;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.LocalizedActivity;

import java.math.BigDecimal;

/**
 * Number entry for one ValueField (started with the extras of ValueField.fillIntent). OK returns
 * RESULT_OK with the double extra "<package>.comp_value"; input the field would refuse is not
 * returned, an error is shown instead.
 */
public class SetValueDialog extends LocalizedActivity {
    /**
     * Each character's index selects its exponent in EXPONENTS, so the two must stay aligned. u
     * and both micro signs mean 10^-6, k and K mean 10^3, and case separates m (milli) from M
     * (mega).
     */
    private static final String PREFIXES = "pnu\u00B5\u03BCmkKMGT";
    private static final int[] EXPONENTS = {-12, -9, -6, -6, -6, -3, 3, 3, 6, 9, 12};

    private ValueField field;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_value_dialog);

        field = ValueField.fromIntent(getIntent(), getPackageName(), this);
        ((TextView) findViewById(R.id.set_value_name)).setText(field.getName());
        input = findViewById(R.id.set_value_input);
        input.setHint(field.getValueText());

        findViewById(R.id.set_value_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.set_value_ok).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        double v;
        try {
            // Empty text, a bare prefix or any other non-number throws NumberFormatException,
            // which becomes the number error.
            v = parse(input.getText().toString());
        } catch (NumberFormatException e) {
            input.setError(getString(R.string.set_value_error_number));
            return;
        }
        // The checks run in the order zero, negative, range. 1e400 parses to infinity and gets the
        // range error, while 1e-400 becomes 0 and gets the zero error if zero is refused.
        int error = v == 0 && !field.allowZero ? R.string.set_value_error_zero
                : v < 0 && !field.allowNegative ? R.string.set_value_error_negative
                : Double.isInfinite(v) || !field.accepts(v) ? R.string.set_value_error_range : 0;
        if (error != 0) {
            input.setError(getString(error));
            return;
        }
        // The extra key matches the one the calculators read in onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra(getPackageName() + ".comp_value", v));
        finish();
    }

    /** A decimal number with an optional exponent and SI prefix letter: "4.7k", "100n", "1e-3". */
    static double parse(String text) {
        String s = text.trim().replace(" ", "").replace(',', '.');
        int exponent = 0;
        // Only the last character is tried as a prefix, so "4k7" fails to parse. Example: "100n"
        // gives exponent -9 and 1E-7.
        int i = s.isEmpty() ? -1 : PREFIXES.indexOf(s.charAt(s.length() - 1));
        if (i >= 0) {
            exponent = EXPONENTS[i];
            s = s.substring(0, s.length() - 1);
        }
        // BigDecimal takes only plain decimal notation (no NaN, Infinity, hex or type suffix)
        return new BigDecimal(s).scaleByPowerOfTen(exponent).doubleValue();
    }
}
