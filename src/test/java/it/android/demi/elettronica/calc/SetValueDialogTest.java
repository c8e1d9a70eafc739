/*
 * Checks the value-entry dialog that the Ohm screen's fields open. The typed helper clicks the R
 * field, builds the SetValueDialog activity from the intent the click started, types text and
 * presses OK. It returns the double sent back in the result. The test covers SI prefixes, an
 * exponent, and a string that is not a number.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.lib.SetValueDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The value entry dialog every calculator field opens: prefixes, exponents and a bad number. */
@RunWith(RobolectricTestRunner.class)
public class SetValueDialogTest {

    /**
     * Each call clicks the field again, so every value goes through a new dialog.
     */
    private static double typed(Activity calc, String text) {
        calc.findViewById(R.id.ohm_R).performClick();
        SetValueDialog dialog = Robolectric.buildActivity(SetValueDialog.class,
                shadowOf(calc).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) dialog.findViewById(R.id.set_value_input)).setText(text);
        dialog.findViewById(R.id.set_value_ok).performClick();
        // RESULT_OK is asserted first, because a refused entry would otherwise look like the 0
        // default of getDoubleExtra.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The result extra is keyed by the package name plus ".comp_value".
        return shadowOf(dialog).getResultIntent().getDoubleExtra(calc.getPackageName() + ".comp_value", 0);
    }

    @Test
    public void readsPrefixesAndExponentsAndRefusesWhatIsNoNumber() {
        Activity calc = TestUtil.openRow(5);
        assertEquals(4700, typed(calc, "4.7k"), 1e-9);
        // Lower-case m is read as milli (×1e-3).
        assertEquals(2.2e-3, typed(calc, "2.2m"), 1e-12);
        assertEquals(1500, typed(calc, "1.5e3"), 1e-9);
        // The same R field is used, and a trailing letter after a valid prefix makes the whole
        // entry refused.
        assertEquals(calc.getString(R.string.set_value_error_number), Calc_ohmTest.refusal(calc, R.id.ohm_R, "4k7x"));
    }
}
