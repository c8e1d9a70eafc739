package it.android.demi.elettronica.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_powerTest {

    @Test
    public void realPower() {
        Calc_power calc = (Calc_power) TestUtil.openRow(85);
        // defaults 230 V, 1 A, cos φ = 1
        assertEquals("P\n230 W", TestUtil.text(calc, R.id.power_P));
        // cos φ = 0.8: 230·1·0.8 = 184 W; then I = 2 A: 368 W
        TestUtil.enter(calc, R.id.power_PF, 0.8);
        assertEquals("P\n184 W", TestUtil.text(calc, R.id.power_P));
        TestUtil.enter(calc, R.id.power_I, 2);
        assertEquals("P\n368 W", TestUtil.text(calc, R.id.power_P));
        // P = 100 W, compute I: 100/(230·0.8) = 0.5435 A
        TestUtil.enter(calc, R.id.power_P, 100);
        Calc_ohmTest.pick(1);
        // 0.5435 A is shown with three significant digits, as 543 mA.
        assertEquals("I\n543 mA", TestUtil.text(calc, R.id.power_I));
        assertEquals("V\n230 V", TestUtil.text(calc, R.id.power_V));
    }

    @Test
    public void refusesPowerFactorAboveOne() {
        Calc_power calc = (Calc_power) TestUtil.openRow(85);
        // refusal types "1.5" into the field and returns the message shown; the entry is rejected,
        // not clamped to 1.
        assertEquals("Value out of range", Calc_ohmTest.refusal(calc, R.id.power_PF, "1.5"));
    }
}
