/*
 * Checks the LED series-resistor screen, where R = (Vcc − n·Vf)/If and the power in R and in the
 * LEDs is shown. It covers the optional E24 rounding of R, with If recomputed from the rounded
 * value, and solving If from an entered R. It also checks that picking a listed LED with no
 * voltage to spare is refused with a snackbar. In the ad-supported edition, the LED-list button
 * opens a dialog offering the Pro version and starts no activity.
 */
package it.android.demi.elettronica.calc;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Calc_ledTest {

    @Test
    public void seriesResistor() {
        Calc_led calc = (Calc_led) TestUtil.openRow(13);
        // Vcc 5, Vf 2, If 10 mA: R = 3/0.01 = 300, P(R) = 300·1e-4 = 30 mW, P(LED) = 2·0.01 = 20 mW
        assertEquals("R\n300 \u2126", TestUtil.text(calc, R.id.calc_erc_result));
        assertEquals("P(R) = 30 mW", TestUtil.text(calc, R.id.calc_ecc_result_pr));
        assertEquals("P(LED) = 20 mW", TestUtil.text(calc, R.id.calc_ecc_result_ph));
        // Vcc 12 and 3 LEDs: R = (12 − 6)/0.01 = 600
        TestUtil.enter(calc, R.id.calc_quc_result, 12);
        // Three LEDs in series at Vf = 2 V drop 6 V.
        TestUtil.enter(calc, R.id.calc_uiq_result, 3);
        assertEquals("R\n600 \u2126", TestUtil.text(calc, R.id.calc_erc_result));
        // If 15 mA rounded to E24: 6/0.015 = 400 → 390, so If = 6/390 = 15.4 mA and P(R) = 390·If² = 92.3 mW
        ((CheckBox) calc.findViewById(R.id.checkBox4)).setChecked(true);
        TestUtil.enter(calc, R.id.calc_epc_result, 0.015);
        assertEquals("R\n390 \u2126", TestUtil.text(calc, R.id.calc_erc_result));
        // If = 6 / 390 = 15.38 mA, shown as 15.4.
        assertEquals("If with standard R\n15.4 mA", TestUtil.text(calc, R.id.calc_eledc_result));
        // 390·0.01538² ≈ 0.0923 W.
        assertEquals("P(R) = 92.3 mW", TestUtil.text(calc, R.id.calc_ecc_result_pr));
        // R entered: If = (12 − 6)/1000 = 6 mA
        TestUtil.enter(calc, R.id.calc_erc_result, 1000);
        // R is taken as entered and If follows directly from it.
        assertEquals("If LED\n6 mA", TestUtil.text(calc, R.id.calc_epc_result));
    }

    @Test
    public void listedLedNeedsMoreThanItsDrop() {
        Calc_led calc = (Calc_led) TestUtil.openRow(13);
        // Vcc = 3.6 V with the default Vf = 2 V and If = 10 mA gives R = 1.6 / 0.01 = 160 Ω, the
        // value the last assertion expects to survive.
        TestUtil.enter(calc, R.id.calc_quc_result, 3.6);
        // a white LED (Vf 3.6 V) on 3.6 V leaves nothing for R: refused, the red one matching Vf 2 V stays
        Spinner leds = calc.findViewById(R.id.si_pre4);
        // The LED is found by its label prefix rather than by index; any matching entry is
        // selected, and the last match wins.
        for (int i = 0; i < leds.getCount(); i++)
            if (leds.getItemAtPosition(i).toString().startsWith("White"))
                leds.setSelection(i);
        ShadowLooper.idleMainLooper();
        assertEquals(calc.getString(R.string.calc_msg_led_parallel), TestUtil.text(calc, com.google.android.material.R.id.snackbar_text));
        assertEquals("R\n160 \u2126", TestUtil.text(calc, R.id.calc_erc_result));
    }

    @Test
    public void ledListIsProOnly() {
        Calc_led calc = (Calc_led) TestUtil.openRow(13);
        calc.findViewById(R.id.calc_brc_result2).performClick();
        // the free edition shows ads, so the button offers the Pro version instead of the list
        assertNull(shadowOf(calc).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(calc.getString(R.string.feature_na_dialog_message), message.getText().toString());
    }
}
