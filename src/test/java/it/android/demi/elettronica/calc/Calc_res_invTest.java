/*
 * Checks the value-to-bands screen, which turns a typed resistance into colour bands. The label
 * shows which value the bands draw, and a second label shows the nearest standard value. The
 * "standard" checkbox switches the bands from the typed value to that standard one. The screen
 * sits on a pro-only row, so the test installs the app and earns the reward for row 2 before
 * opening it.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.activity.Rewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Calc_res_invTest {

    @Test
    public void drawsTheBandsOfTheValueOrOfItsStandardValue() {
        TestUtil.installApp();
        // The reward must be earned before openRow, or the pro-only row would not open this
        // calculator.
        Rewards.earn(2);   // a pro-only row: unlocked by a rewarded ad first
        Activity calc = TestUtil.openRow(2);
        // Idles the main looper so work posted while the screen opened has run before any value is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        // 4 bands, E12: 5.1k is drawn as is, and E12's nearest value is 4.7k
        TestUtil.enter(calc, R.id.res_inv_res, 5100);
        assertEquals("Bands show: 5.1 k\u2126", TestUtil.text(calc, R.id.res_inv_lblRes));
        assertEquals("Standard value 4.7 k\u2126", TestUtil.text(calc, R.id.res_inv_standard_val));
        ((CheckBox) calc.findViewById(R.id.res_inv_chkStandard)).setChecked(true);
        // With the box checked, the bands draw the standard value instead of the typed 5.1 k.
        assertEquals("Bands show: 4.7 k\u2126", TestUtil.text(calc, R.id.res_inv_lblRes));
        // 5 bands, E48: three digits, 12345 rounds to 123 x 100; E48 gives 12.1k
        ((Spinner) calc.findViewById(R.id.res_inv_nbands)).setSelection(2);
        // Index 2 of the band-count spinner selects 5 bands, as the three-digit value below shows;
        // idling delivers the selection.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) calc.findViewById(R.id.res_inv_chkStandard)).setChecked(false);
        TestUtil.enter(calc, R.id.res_inv_res, 12345);
        // With the box unchecked, the typed value is drawn as three digits: 12345 rounds to 123 ×
        // 100 = 12.3 kΩ.
        assertEquals("Bands show: 12.3 k\u2126", TestUtil.text(calc, R.id.res_inv_lblRes));
        assertEquals("Standard value 12.1 k\u2126", TestUtil.text(calc, R.id.res_inv_standard_val));
    }
}
