/*
 * Checks the inductor colour-code screen. Taps in the four band grids set the two digits, the
 * multiplier and the tolerance, and the result is written in henry with an SI prefix. A colour
 * that isn't a valid multiplier is ignored, so the result does not change.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_indTest {

    @Test
    public void readsTheBandsInMicrohenry() {
        Activity calc = TestUtil.openRow(4);
        // default brown-black-gold-silver: 10 x 0.1 µH
        assertEquals("1 \u00B5H \u00B110%", TestUtil.text(calc, R.id.ind_result));
        Calc_resTest.tap(calc, R.id.ind_grid1, 4);   // yellow
        Calc_resTest.tap(calc, R.id.ind_grid2, 7);   // violet
        Calc_resTest.tap(calc, R.id.ind_grid3, 2);   // red: x 100
        Calc_resTest.tap(calc, R.id.ind_grid4, 0);   // black: 20%
        // 47 × 100 µH = 4700 µH, shown as 4.7 mH.
        assertEquals("4.7 mH \u00B120%", TestUtil.text(calc, R.id.ind_result));
        // green is no multiplier: refused
        Calc_resTest.tap(calc, R.id.ind_grid3, 5);
        // The value is unchanged from the previous step, which shows the green tap was dropped.
        assertEquals("4.7 mH \u00B120%", TestUtil.text(calc, R.id.ind_result));
    }
}
