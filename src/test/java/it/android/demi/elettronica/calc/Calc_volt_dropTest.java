/*
 * Computes the voltage drop along a two-wire cable on the voltage-drop screen from material,
 * supply voltage, current, length and cross-section. It checks the resistance, the drop, the drop
 * as a percentage and the voltage left at the load, first with the defaults and then after
 * lengthening the wire and switching to aluminium. A second test checks that a zero cross-section
 * is refused.
 */
package it.android.demi.elettronica.calc;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_volt_dropTest {

    @Test
    public void dropAlongTheWire() {
        // The factor 2 in the formula below doubles the 5 m length, so both conductors of the run
        // are counted.
        Calc_volt_drop calc = (Calc_volt_drop) TestUtil.openRow(19);
        // defaults: copper, 12 V, 10 A, 5 m, 2.5 mm²: R = 1.72e-8·2·5/2.5e-6 = 0.0688 Ω,
        // ΔV = 0.688 V = 5.73% of 12 V, 11.31 V at the load
        assertEquals("68.8 m\u2126", TestUtil.text(calc, R.id.vdrop_tvR));
        assertEquals("5.73 %", TestUtil.text(calc, R.id.vdrop_tvPerc));
        // Load voltage is supply minus drop: 12 − 0.688 = 11.312, shown as 11.31 V.
        assertEquals("11.31 V", TestUtil.text(calc, R.id.vdrop_tvLoad));
        // 20 m: R = 1.72e-8·40/2.5e-6 = 0.2752 Ω, ΔV = 2.752 V = 22.93%, 9.25 V left
        TestUtil.enter(calc, R.id.vdrop_tvL, 20);
        assertEquals("2.75 V", TestUtil.text(calc, R.id.vdrop_tvDrop));
        assertEquals("22.93 %", TestUtil.text(calc, R.id.vdrop_tvPerc));
        assertEquals("9.25 V", TestUtil.text(calc, R.id.vdrop_tvLoad));
        // aluminium: R = 2.82e-8·40/2.5e-6 = 0.4512 Ω, ΔV = 4.512 V = 37.6%
        ((Spinner) calc.findViewById(R.id.vdrop_spinMat)).setSelection(1);
        // The material spinner's selection reaches the screen only once the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("4.51 V", TestUtil.text(calc, R.id.vdrop_tvDrop));
        assertEquals("37.6 %", TestUtil.text(calc, R.id.vdrop_tvPerc));
    }

    @Test
    public void refusesZeroSection() {
        Calc_volt_drop calc = (Calc_volt_drop) TestUtil.openRow(19);
        // The cross-section is the divisor in R = ρ·L/A, and a zero entry is refused with its own
        // message.
        assertEquals("Zero is not allowed", Calc_ohmTest.refusal(calc, R.id.vdrop_tvA, "0"));
    }
}
