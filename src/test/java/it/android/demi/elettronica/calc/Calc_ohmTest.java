/*
 * Checks the Ohm's-law screen. After a V, I, R or P entry, the "value to compute" dialog chooses
 * which two of the other three quantities are recomputed, and the remaining one is kept. The
 * helpers here are shared with other tests: pick answers that dialog by position, and refusal
 * drives the SetValueDialog input screen and returns the error it shows.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.lib.SetValueDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Calc_ohmTest {

    /** Answers the "value to compute" dialog. */
    static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    /**
     * Taps a field, types text into the SetValueDialog it opens and presses OK; the dialog must
     * stay open. Returns the error it shows.
     */
    public static String refusal(Activity calc, int fieldId, String typed) {
        // Robolectric records the launched activity instead of running it, so the intent is taken
        // from the shadow and SetValueDialog is built from it by hand.
        calc.findViewById(fieldId).performClick();
        SetValueDialog dialog = Robolectric.buildActivity(SetValueDialog.class,
                shadowOf(calc).getNextStartedActivityForResult().intent).setup().get();
        EditText input = dialog.findViewById(R.id.set_value_input);
        input.setText(typed);
        dialog.findViewById(R.id.set_value_ok).performClick();
        // The dialog not finishing after OK shows that the value was refused.
        assertFalse(dialog.isFinishing());
        return input.getError().toString();
    }

    @Test
    public void solvesForTheChosenPair() {
        Calc_ohm calc = (Calc_ohm) TestUtil.openRow(5);
        // defaults V = 5, R = 1k: I = 5 mA, P = 25 mW
        assertEquals("I\n5 mA", TestUtil.text(calc, R.id.ohm_I));
        assertEquals("P\n25 mW", TestUtil.text(calc, R.id.ohm_P));
        // V = 10, compute "I, P" (R kept): I = 10/1000 = 10 mA, P = 100/1000 = 100 mW
        TestUtil.enter(calc, R.id.ohm_V, 10);
        // The list is built for the field just entered, so index 1 here means "I, P".
        pick(1);
        assertEquals("I\n10 mA", TestUtil.text(calc, R.id.ohm_I));
        assertEquals("P\n100 mW", TestUtil.text(calc, R.id.ohm_P));
        // P = 50, compute "I, R" (V kept): I = 50/10 = 5 A, R = 100/50 = 2 Ω
        TestUtil.enter(calc, R.id.ohm_P, 50);
        // V stays at the 10 V entered earlier, which is why I = 50/10.
        pick(0);
        assertEquals("I\n5 A", TestUtil.text(calc, R.id.ohm_I));
        assertEquals("R\n2 \u2126", TestUtil.text(calc, R.id.ohm_R));
        // R = 8, compute "V, I" (P kept): V = √(50·8) = 20, I = √(50/8) = 2.5
        TestUtil.enter(calc, R.id.ohm_R, 8);
        pick(2);
        assertEquals("V\n20 V", TestUtil.text(calc, R.id.ohm_V));
        assertEquals("I\n2.5 A", TestUtil.text(calc, R.id.ohm_I));
    }

    @Test
    public void refusesZeroResistance() {
        Calc_ohm calc = (Calc_ohm) TestUtil.openRow(5);
        // Typing "0" for R keeps the dialog open with this error.
        assertEquals("Zero is not allowed", refusal(calc, R.id.ohm_R, "0"));
    }
}
