/*
 * Exercises the RC screen in charge mode, Vc = Vs(1 − e^(−t/τ)), and in discharge mode, Vc =
 * Vs·e^(−t/τ). After each entry it solves for Vc or t through the "value to compute" dialog,
 * answered by position with Calc_ohmTest.pick. A change on the mode spinner only applies after the
 * main looper idles. The second test checks that a Vc at or above Vs is refused.
 */
package it.android.demi.elettronica.calc;

import android.widget.Spinner;
import android.widget.TextView;

import com.fima.chartview.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_chargeTest {

    @Test
    public void chargeAndDischarge() {
        Calc_charge calc = (Calc_charge) TestUtil.openRow(11);
        Spinner mode = calc.findViewById(R.id.charge_spinMode);
        // defaults 1k, 100 µF: τ = 0.1 s; Vs = 5, t = τ: charge Vc = 5(1 - e^-1) = 3.16 V
        assertEquals("\u03c4 = R\u00b7C\n100 ms", TestUtil.text(calc, R.id.charge_tau));
        assertEquals("Vc\n3.16 V", TestUtil.text(calc, R.id.charge_Vc));
        // discharge from 5 V: Vc = 5·e^-1 = 1.84 V
        mode.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Vc\n1.84 V", TestUtil.text(calc, R.id.charge_Vc));
        // R = 10k, solve Vc (choices C, t, Vc): τ = 1 s, Vc = 5·e^-0.1 = 4.52 V
        TestUtil.enter(calc, R.id.charge_R, 10e3);
        // Each entry opens the choice dialog, so a pick must follow every enter before the results
        // settle.
        Calc_ohmTest.pick(2);
        // τ = 10k·100 µF = 1 s, while t stays at the earlier 0.1 s.
        assertEquals("\u03c4 = R\u00b7C\n1 s", TestUtil.text(calc, R.id.charge_tau));
        assertEquals("Vc\n4.52 V", TestUtil.text(calc, R.id.charge_Vc));
        // Vc = 1, solve t (choices R, C, t): t = -1·ln(1/5) = 1.61 s
        TestUtil.enter(calc, R.id.charge_Vc, 1);
        // The same index 2 now means t, because for a Vc entry the choices are R, C and t.
        Calc_ohmTest.pick(2);
        assertEquals("t\n1.61 s", TestUtil.text(calc, R.id.charge_t));
        // back to charge at that t: Vc = 5(1 - 1/5) = 4 V
        mode.setSelection(0);
        ShadowLooper.idleMainLooper();
        // With τ = 1 s and t = 1.61 s, e^(−1.61) = 1/5.
        assertEquals("Vc\n4 V", TestUtil.text(calc, R.id.charge_Vc));
        // Vc = 2.5, solve t: t = -1·ln(1 - 2.5/5) = 0.693 s
        TestUtil.enter(calc, R.id.charge_Vc, 2.5);
        Calc_ohmTest.pick(2);
        // 0.693 s is shown with an SI prefix, as 693 ms.
        assertEquals("t\n693 ms", TestUtil.text(calc, R.id.charge_t));
        // the chart runs to 5τ = 5 s: its last bottom label
        ChartView chart = calc.findViewById(R.id.charge_chart);
        // The last child of the chart is taken as its right-most bottom label, so this index
        // depends on the labels being the chart's final children.
        assertEquals("5s", ((TextView) chart.getChildAt(chart.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void refusesVcNotBelowVs() {
        Calc_charge calc = (Calc_charge) TestUtil.openRow(11);
        // 6 V is above the default Vs of 5 V.
        TestUtil.enter(calc, R.id.charge_Vc, 6);
        ShadowLooper.idleMainLooper();
        assertEquals("Vs must be greater than Vc",
                TestUtil.text(calc, com.google.android.material.R.id.snackbar_text));
        // Vc keeps its default 3.16 V, which shows the refused 6 was not applied.
        assertEquals("Vc\n3.16 V", TestUtil.text(calc, R.id.charge_Vc));
    }
}
