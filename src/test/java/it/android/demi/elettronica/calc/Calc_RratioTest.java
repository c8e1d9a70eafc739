/*
 * Checks the resistor-ratio screen in both directions. Entering R1 and R2 gives their ratio and
 * the nearest E12 pairs with their percentage error. Entering a ratio writes a matching pair back
 * into R1 and R2. Each entry starts a search, so every step waits for the progress view to be GONE
 * before it reads any result.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_RratioTest {

    /**
     * Enters the value, then blocks until R.id.calcProgress is GONE, so the assertions never read
     * result rows that are still being filled in.
     */
    static void enterAndWait(Activity calc, int field, double value) {
        TestUtil.enter(calc, field, value);
        TestUtil.waitFor(() -> calc.findViewById(R.id.calcProgress).getVisibility() == View.GONE);
    }

    @Test
    public void findsTheBestE12Pairs() {
        Activity calc = TestUtil.openRow(9);
        // The same wait on opening keeps any search started with the default values from
        // overlapping the first entry.
        TestUtil.waitFor(() -> calc.findViewById(R.id.calcProgress).getVisibility() == View.GONE);
        // R1/R2 = 10k/20k = 0.5: in E12 3.3k/6.8k comes closest (-2.94%)
        enterAndWait(calc, R.id.ratio_editR1, 10e3);
        enterAndWait(calc, R.id.ratio_editR2, 20e3);
        // The ratio 10k/20k = 0.5 is written with an SI prefix, as "500 m".
        assertEquals("500 m", TestUtil.text(calc, R.id.ratio_editRratio));
        assertEquals("R1/R2: 3.3k/6.8k = 0.49", TestUtil.text(calc, R.id.ratio_calcResTitle1));
        assertEquals("-2.94%", TestUtil.text(calc, R.id.ratio_calcResValue1));
        // a ratio of 0.1 is met exactly, and the pair is written into R1 and R2
        enterAndWait(calc, R.id.ratio_editRratio, 0.1);
        assertEquals("1 k", TestUtil.text(calc, R.id.ratio_editR1));
        assertEquals("10 k", TestUtil.text(calc, R.id.ratio_editR2));
        assertEquals("R1/R2: 1k/10k = 0.1", TestUtil.text(calc, R.id.ratio_calcResTitle1));
        // The second row splits R2 into two resistors in series, 8.2k + 1.8k = 10k, so 1k/10k is
        // again exactly 0.1.
        assertEquals("R1/(R2a + R2b): 1k/(8.2k + 1.8k) = 0.1", TestUtil.text(calc, R.id.ratio_calcResTitle2));
        assertEquals("0%", TestUtil.text(calc, R.id.ratio_calcResValue2));
    }
}
