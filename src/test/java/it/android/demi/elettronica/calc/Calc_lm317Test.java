/*
 * Checks the LM317 screen in voltage mode, Vout = Vref·(1 + R2/R1) + Iadj·R2, and in current mode,
 * Iout = Vref/R + Iadj. Entering Vout starts an E48 resistor search, which has ended once the
 * pdLayout overlay is GONE. The other tests check that a search ending while the activity is
 * stopped still delivers its R2. They also check that with ads the regulator's Vref, Iadj and
 * preset can't be changed.
 */
package it.android.demi.elettronica.calc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class Calc_lm317Test {

    @Test
    public void voltageAndCurrentModes() {
        Calc_lm317 calc = (Calc_lm317) TestUtil.openRow(14);
        // 1.25·(1 + 720/240) + 50 µA·720 = 5.036 V; P(ic) = (12 − 5.036)·1 A = 6.96 W
        assertEquals("Vout\n5.04 V", TestUtil.text(calc, R.id.vout));
        // (12 − 5.036) V · 1 A = 6.96 W dissipated in the regulator.
        assertEquals("P(ic) = 6.96 W", TestUtil.text(calc, R.id.powerResistors));
        // Vout 9 V with R1 kept: R2 = 240·7.75/1.262 = 1474, in the E48 series the spinner shows: 1.47k
        assertEquals("E48", ((Spinner) calc.findViewById(R.id.serie)).getSelectedItem());
        TestUtil.enter(calc, R.id.vout, 9);
        // R2 is only final once the pdLayout overlay is GONE.
        TestUtil.waitFor(() -> calc.findViewById(R.id.pdLayout).getVisibility() == View.GONE);
        assertEquals("R2\n1.47 k\u2126", TestUtil.text(calc, R.id.r2));
        // and Vout from the rounded R2: 1.25·(1 + 1470/240) + 50 µA·1470 = 8.98 V
        assertEquals("Vout\n8.98 V", TestUtil.text(calc, R.id.vout));
        // neither resistor kept, Vout 5 V: R1/R2 = 1.25/3.75 with R1 in the hundreds, 383 / 1.15k,
        // so that Iadj·R2 adds little: 1.25·(1 + 1150/383) + 50 µA·1150 = 5.06 V
        ((CheckBox) calc.findViewById(R.id.lockR1)).setChecked(false);
        TestUtil.enter(calc, R.id.vout, 5);
        TestUtil.waitFor(() -> calc.findViewById(R.id.pdLayout).getVisibility() == View.GONE);
        assertEquals("R1\n383 \u2126", TestUtil.text(calc, R.id.r1));
        assertEquals("R2\n1.15 k\u2126", TestUtil.text(calc, R.id.r2));
        // 1150/383 = 3.003, so 1.25·4.003 = 5.004, plus 0.0575 gives 5.06 V.
        assertEquals("Vout\n5.06 V", TestUtil.text(calc, R.id.vout));

        // current mode, Iout 1 A: Ri = 1.25/0.99995 = 1.25 → 1.27 (E48), Iout = 1.25/1.27 + 50 µA = 984 mA
        ((Spinner) calc.findViewById(R.id.type)).setSelection(1);
        // The mode change on the spinner applies only once the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals("R\n1.27 \u2126", TestUtil.text(calc, R.id.ri));
        assertEquals("Iout\n984 mA", TestUtil.text(calc, R.id.iout));
        // 1.27 Ω · 0.984² A² ≈ 1.23 W.
        assertEquals("P(R) = 1.23 W", TestUtil.text(calc, R.id.powerResistors));
        // Ri = 10 Ω: Iout = 0.125 + 0.00005 = 125 mA
        TestUtil.enter(calc, R.id.ri, 10);
        // 1.25 / 10 = 0.125 A, and adding 50 µA still rounds to 125 mA.
        assertEquals("Iout\n125 mA", TestUtil.text(calc, R.id.iout));
    }

    @Test
    public void leavingDuringTheSearchKeepsItsResult() {
        // A controller is used so the test can step through the lifecycle itself.
        ActivityController<Calc_lm317> screen = Robolectric.buildActivity(Calc_lm317.class).setup();
        Calc_lm317 calc = screen.get();
        TestUtil.enter(calc, R.id.vout, 9);
        // the user leaves before the search ends and comes back: its R2 shows, the overlay goes
        screen.pause().stop().restart().start().resume();
        TestUtil.waitFor(() -> calc.findViewById(R.id.pdLayout).getVisibility() == View.GONE);
        assertEquals("R2\n1.47 k\u2126", TestUtil.text(calc, R.id.r2));
    }

    @Test
    public void regulatorParametersLockedWithAds() {
        Calc_lm317 calc = (Calc_lm317) TestUtil.openRow(14);
        // a tap on Vref or Iadj reaches no listener, so no value dialog opens
        assertFalse(calc.findViewById(R.id.vref).performClick());
        assertFalse(calc.findViewById(R.id.iadj).performClick());
        assertFalse(calc.findViewById(R.id.preset).isEnabled());
    }
}
