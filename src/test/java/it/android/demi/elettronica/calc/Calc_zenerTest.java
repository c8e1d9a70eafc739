/*
 * Sizes the series resistor of a zener regulator on the zener screen. It checks R = (Vin − Vz)/(Iz
 * + Iout), the nearest E24 value, and the power in the resistor and in the zener. It then solves
 * Iz from a typed R, and shows that a Vin too close to Vz is refused. The pro-only row is unlocked
 * with a reward first.
 */
package it.android.demi.elettronica.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.activity.Rewards;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_zenerTest {

    @Test
    public void seriesResistorAndZenerCurrent() {
        TestUtil.installApp();
        Rewards.earn(100);   // a pro-only row: unlocked by a rewarded ad first
        Calc_zener calc = (Calc_zener) TestUtil.openRow(100);
        // The expected prefix is read from the string resource, so the assert holds whatever text
        // the resource has.
        String nearest = calc.getString(R.string.msg_selected_value) + "\n";
        // Vin 8, Vz 5.1, Iz 0.2, Iout 0.01: R = 2.9/0.21 = 13.8 Ω (E24: 13), P(R) = 13.8·0.21² = 609 mW, P(Z) = 5.1·0.2
        assertEquals("R\n13.8 \u2126", TestUtil.text(calc, R.id.calc_zener_display_R));
        // The exact R is 13.81 Ω, and the nearest E24 value below it is 13, not 15.
        assertEquals(nearest + "R = 13 \u2126", TestUtil.text(calc, R.id.calc_zener_results));
        // P(R) = 13.81 × 0.21² = 0.609 W; P(zener) = 5.1 × 0.2 = 1.02 W.
        assertEquals("P(R) = 609 mW", TestUtil.text(calc, R.id.calc_zener_power_R));
        assertEquals("P(zener) = 1.02 W", TestUtil.text(calc, R.id.calc_zener_power_Z));
        // Iz 20 mA: R = 2.9/0.03 = 96.7 Ω, E24 nearest 100
        TestUtil.enter(calc, R.id.calc_zener_Iz, 0.02);
        assertEquals("R\n96.7 \u2126", TestUtil.text(calc, R.id.calc_zener_display_R));
        // With Iz at 20 mA, the 96.7 Ω result has 100 as its nearest E24 value.
        assertEquals(nearest + "R = 100 \u2126", TestUtil.text(calc, R.id.calc_zener_results));
        // R = 200 Ω: Iz = 2.9/200 − 0.01 = 4.5 mA
        TestUtil.enter(calc, R.id.calc_zener_display_R, 200);
        // Typing R turns the formula round: 2.9 / 200 = 14.5 mA total, minus the 10 mA load,
        // leaves 4.5 mA.
        assertEquals("I zener\n4.5 mA", TestUtil.text(calc, R.id.calc_zener_Iz));
        // Vin 5.5 is less than 0.8 V above Vz = 5.1 and is refused
        TestUtil.enter(calc, R.id.calc_zener_Vin, 5.5);
        // The refused entry leaves Vin at its previous 8 V.
        assertEquals("Vin\n8 V", TestUtil.text(calc, R.id.calc_zener_Vin));
    }
}
