/*
 * Checks the battery-life screen. The average current is the time-weighted mean over one cycle of
 * its phases, and the life is the capacity divided by that mean, also shown in days and hours. A
 * zero idle current also zeroes the idle time shown.
 */
package it.android.demi.elettronica.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_consumoTest {

    @Test
    public void averagesTheCycleAndGivesTheLife() {
        Calc_consumo calc = (Calc_consumo) TestUtil.openRow(17);
        // normal 11 mA for 1 s, idle 1 mA for 9 s, no standby: I = (11·1 + 1·9) / 10 = 2 mA
        TestUtil.enter(calc, R.id.valE, 0.011);
        TestUtil.enter(calc, R.id.valF, 1);
        TestUtil.enter(calc, R.id.valA, 0.001);
        TestUtil.enter(calc, R.id.valB, 9);
        TestUtil.enter(calc, R.id.valG, 1);
        assertEquals("I = 2 mA", TestUtil.text(calc, R.id.valRes));
        // 1 Ah / 2 mA = 500 h = 20 days 20 hours
        assertEquals("500 hours", TestUtil.text(calc, R.id.valH));
        // 500 h = 20·24 + 20 hours.
        assertEquals("(20 days, 20 hours)", TestUtil.text(calc, R.id.valI));
        // a zero idle current drops the idle phase: I = 11 mA, 1 Ah lasts 90.9 h
        TestUtil.enter(calc, R.id.valA, 0);
        // Entering a zero idle current resets the idle time to 0 s, so the cycle shrinks to the 1
        // s normal phase.
        assertEquals("Idle\n0 s", TestUtil.text(calc, R.id.valB));
        assertEquals("I = 11 mA", TestUtil.text(calc, R.id.valRes));
        // 1 Ah / 11 mA = 90.9 h.
        assertEquals("90.9 hours", TestUtil.text(calc, R.id.valH));
    }
}
