/*
 * Finds standard resistor values for a target on the series/parallel screen: the nearest single
 * value, and the best series and parallel pairs, each with its error. It also checks that typing a
 * series resistor recomputes the target and the parallel pair. A second test checks that a
 * negative target is refused. The default series is E24.
 */
package it.android.demi.elettronica.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_ser_parTest {

    @Test
    public void standardPairsInSeriesAndParallel() {
        Calc_ser_par calc = (Calc_ser_par) TestUtil.openRow(10);
        // 3.5k in E24 (default): nearest 3.6k, +2.857%
        TestUtil.enter(calc, R.id.serpar_R, 3500);
        assertEquals("R = 3.6 k\u2126  (error=\u200e2.857%)", TestUtil.text(calc, R.id.serpar_results));
        // series: 2k + 1.5k = 3.5k exactly
        assertEquals("2 k\u2126", TestUtil.text(calc, R.id.serpar_Rs1));
        assertEquals("1.5 k\u2126", TestUtil.text(calc, R.id.serpar_Rs2));
        assertEquals("Total: \u200e3.5 k\u2126\n (error=\u200e0%)", TestUtil.text(calc, R.id.serpar_series));
        // parallel: 3.6k || 130k = 468e6/133.6e3 = 3503 Ω, +0.086%
        assertEquals("3.6 k\u2126", TestUtil.text(calc, R.id.serpar_Rp1));
        assertEquals("130 k\u2126", TestUtil.text(calc, R.id.serpar_Rp2));
        // 3503 Ω is still shown as 3.5 kΩ, and only the error line reveals the 0.086% offset.
        assertEquals("Total: \u200e3.5 k\u2126\n (error=\u200e0.086%)", TestUtil.text(calc, R.id.serpar_parallel));
        // series R1 = 1k: the target becomes 1k + 1.5k = 2.5k, and its parallel pair 3k || 15k
        TestUtil.enter(calc, R.id.serpar_Rs1, 1000);
        assertEquals("R\n2.5 k\u2126", TestUtil.text(calc, R.id.serpar_R));
        // The parallel pair is searched again for the new 2.5 k target: 3k·15k/18k = 2.5k exactly.
        assertEquals("3 k\u2126", TestUtil.text(calc, R.id.serpar_Rp1));
        assertEquals("15 k\u2126", TestUtil.text(calc, R.id.serpar_Rp2));
    }

    @Test
    public void refusesNegativeResistance() {
        Calc_ser_par calc = (Calc_ser_par) TestUtil.openRow(10);
        assertEquals("Negative values are not allowed", Calc_ohmTest.refusal(calc, R.id.serpar_R, "-5"));
    }
}
