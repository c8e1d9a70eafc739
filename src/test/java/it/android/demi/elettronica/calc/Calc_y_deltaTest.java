/*
 * Converts between delta and star resistor networks in both directions on the Y-delta screen. It
 * checks the default delta of 100 Ω per side, a 30/60/90 delta turned into a star, and a star
 * turned back into a delta. Each typed value recomputes the other side; only the state after the
 * last entry is checked. The pro-only row is unlocked with a reward first.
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
public class Calc_y_deltaTest {

    @Test
    public void convertsBothWays() {
        TestUtil.installApp();
        Rewards.earn(90);   // a pro-only row: unlocked by a rewarded ad first
        Calc_y_delta calc = (Calc_y_delta) TestUtil.openRow(90);
        // delta 100/100/100 gives a star of 33.3 each
        assertEquals("R1\n33.3 \u2126", TestUtil.text(calc, R.id.calc_y_delta_R1));
        // delta 30/60/90: R1 = Rb·Rc/ΣΔ = 60·90/180 = 30, R2 = 30·90/180 = 15, R3 = 30·60/180 = 10
        TestUtil.enter(calc, R.id.calc_y_delta_Ra, 30);
        TestUtil.enter(calc, R.id.calc_y_delta_Rb, 60);
        TestUtil.enter(calc, R.id.calc_y_delta_Rc, 90);
        // ΣΔ = 30 + 60 + 90 = 180, the shared divisor of all three star values.
        assertEquals("R1\n30 \u2126", TestUtil.text(calc, R.id.calc_y_delta_R1));
        assertEquals("R2\n15 \u2126", TestUtil.text(calc, R.id.calc_y_delta_R2));
        assertEquals("R3\n10 \u2126", TestUtil.text(calc, R.id.calc_y_delta_R3));
        // and back: star 10/10/10 gives delta 300/10 = 30 each
        TestUtil.enter(calc, R.id.calc_y_delta_R1, 10);
        TestUtil.enter(calc, R.id.calc_y_delta_R2, 10);
        TestUtil.enter(calc, R.id.calc_y_delta_R3, 10);
        // The 300 is R1R2 + R2R3 + R3R1 = 3 × 100, divided by the opposite star resistor, 10.
        assertEquals("Ra\n30 \u2126", TestUtil.text(calc, R.id.calc_y_delta_Ra));
    }
}
