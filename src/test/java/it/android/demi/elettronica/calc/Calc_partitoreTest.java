/*
 * Drives the voltage-divider screen through TestUtil and checks the labels it shows. The first
 * test covers the default output, the output recomputed after R2 changes, and the reverse case
 * where typing Vout makes the screen search for a resistor pair. The second test checks that an
 * output not below the input is refused with a snackbar and that the old output stays. Each test
 * opens a fresh screen, so no state carries between them.
 */
package it.android.demi.elettronica.calc;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_partitoreTest {

    @Test
    public void dividesAndFindsAStandardPair() {
        Calc_partitore calc = (Calc_partitore) TestUtil.openRow(8);
        // defaults Vin = 12, R1 = R2 = 10k: Vout = 6
        assertEquals("Vout\n6 V", TestUtil.text(calc, R.id.voltdiv_vout));
        // R2 = 5k: 12·5/(10+5) = 4 V
        TestUtil.enter(calc, R.id.voltdiv_r2, 5e3);
        assertEquals("Vout\n4 V", TestUtil.text(calc, R.id.voltdiv_vout));
        // Vout = 3: R1/R2 = 12/3 - 1 = 3; in E24 (default) the first exact pair from 1k up is 3k/1k
        TestUtil.enter(calc, R.id.voltdiv_vout, 3);
        // Only the visibility of this view is polled below, as the signal that the pair search has
        // finished.
        View progress = calc.findViewById(R.id.voltdiv_progress);
        // The asserts must wait for the progress view to be GONE, or they could read R1 and R2
        // from before the search.
        TestUtil.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("R1\n3 k\u2126", TestUtil.text(calc, R.id.voltdiv_r1));
        assertEquals("R2\n1 k\u2126", TestUtil.text(calc, R.id.voltdiv_r2));
        assertEquals("Vout\n3 V", TestUtil.text(calc, R.id.voltdiv_vout));
    }

    @Test
    public void refusesVoutNotBelowVin() {
        Calc_partitore calc = (Calc_partitore) TestUtil.openRow(8);
        TestUtil.enter(calc, R.id.voltdiv_vout, 15);
        // Idling the main looper runs the posted work, so the snackbar text is in place before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Vin must be greater than Vout",
                TestUtil.text(calc, com.google.android.material.R.id.snackbar_text));
        assertEquals("Vout\n6 V", TestUtil.text(calc, R.id.voltdiv_vout));
    }
}
