/*
 * Checks the solenoid design screen with the Wheeler method (inches and µH) and with the standard
 * formula L = µ0·µr·N²·A/l. It also solves for the turns from an entered inductance through the
 * "value to compute" dialog. Lengths are entered in metres and converted by the screen.
 */
package it.android.demi.elettronica.calc;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Calc_ind_designTest {

    @Test
    public void designsASolenoid() {
        Calc_ind_design calc = (Calc_ind_design) TestUtil.openRow(18);
        // Wheeler (the default method), in inches and µH: d = l = 1 in, N = 10: L = 1·100 / (18 + 40) = 1.72 µH
        TestUtil.enter(calc, R.id.calc_r_result1, 0.0254);
        TestUtil.enter(calc, R.id.calc_rd_result, 0.0254);
        TestUtil.enter(calc, R.id.calc_e_result, 10);
        assertEquals("L\n1.72 \u00b5H", TestUtil.text(calc, R.id.calc_r_result2));
        // L = 400/58 µH entered, solve for the turns: N² = 58·L = 400
        TestUtil.enter(calc, R.id.calc_r_result2, 400 / 58.0 * 1e-6);
        Calc_dissipazTest.choose("Turns");
        assertEquals("Turns\n20", TestUtil.text(calc, R.id.calc_e_result));
        // standard method, µr = 1: L = µ0·N²·(π d²/4)/l = 4π·1e-7 · 400 · π · 0.0254 / 4 = 10 µH
        ((Spinner) calc.findViewById(R.id.si_pre1)).setSelection(0);
        // Idling the main looper applies the spinner's method change before L is read.
        shadowOf(Looper.getMainLooper()).idle();
        // N = 20 comes from the solve above.
        assertEquals("L\n10 \u00b5H", TestUtil.text(calc, R.id.calc_r_result2));
        // the area π·0.0254²/4 = 5.07e-4 m², with no SI prefix on m²
        assertEquals("Area = 0.000507 m\u00b2", TestUtil.text(calc, R.id.calc_p_result));
    }
}
