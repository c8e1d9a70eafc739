package it.android.demi.elettronica.calc;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_ser_par_capTest {

    @Test
    public void combinesCapacitorsInSeriesAndParallel() {
        Activity calc = TestUtil.openRow(107);
        // 5 µF in E24: nearest 5.1 µF; in series 10·10/(10+10) = 5; in parallel 3 + 2 = 5
        TestUtil.enter(calc, R.id.ser_par_lab_C, 5e-6);
        // Error = (5.1 − 5) / 5 = 2%; both pairs hit 5 µF exactly, so their error is 0%.
        assertEquals("C = 5.1 \u00B5F  (error=\u200e2%)", TestUtil.text(calc, R.id.ser_par_lab_results));
        assertEquals("10 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_Cs1));
        assertEquals("10 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_Cs2));
        assertEquals("Total: \u200e5 \u00B5F\n (error=\u200e0%)", TestUtil.text(calc, R.id.ser_par_lab_series));
        assertEquals("3 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_Cp1));
        assertEquals("2 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_Cp2));
        assertEquals("Total: \u200e5 \u00B5F\n (error=\u200e0%)", TestUtil.text(calc, R.id.ser_par_lab_parallel));
        // C2 in series set to 15 µF: the target becomes 10·15/(10+15) = 6 µF, and the parallel
        // pair follows it: 3 µF + 3 µF
        TestUtil.enter(calc, R.id.ser_par_lab_Cs2, 15e-6);
        assertEquals("C\n6 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_C));
        assertEquals("3 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_Cp1));
        assertEquals("3 \u00B5F", TestUtil.text(calc, R.id.ser_par_lab_Cp2));
        assertEquals("Total: \u200e6 \u00B5F\n (error=\u200e0%)", TestUtil.text(calc, R.id.ser_par_lab_parallel));
    }
}
