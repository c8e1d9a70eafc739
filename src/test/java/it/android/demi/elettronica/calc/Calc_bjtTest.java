/*
 * Checks the BJT bias screen. Ic comes from the bias network and hFE, with Ic = (Vbb − 0.7)/(Rb/β
 * + Re·(β+1)/β), and Ie and Ib follow with α = β/(β+1). Whichever current is entered becomes the
 * base for the other two. A supply below Vee is refused with a snackbar.
 */
package it.android.demi.elettronica.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_bjtTest {

    @Test
    public void biasesTheTransistor() {
        Calc_bjt calc = Robolectric.buildActivity(Calc_bjt.class).setup().get();
        // defaults: Ic = (5 − 0 − 0.7) / (1k/50 + 1k·51/50) = 4.3 / 1040 = 4.13 mA
        assertEquals("Ic\n4.13 mA", TestUtil.text(calc, R.id.ic));
        // Vcc below Vee (0 V) is refused, the message naming the two
        TestUtil.enter(calc, R.id.trhold, -1);
        // The refusal snackbar is posted, so the looper must idle before its text can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("Vcc must be greater than Vee", TestUtil.text(calc, com.google.android.material.R.id.snackbar_text));
        // hFE 99 (α = 0.99), Rb 9.9k, Re 990, Vbb 11.7: Ic = 11 / (100 + 1000) = 10 mA, Ie = Ic/α, Ib = Ic/β
        TestUtil.enter(calc, R.id.hfe, 99);
        TestUtil.enter(calc, R.id.rb, 9900);
        TestUtil.enter(calc, R.id.re, 990);
        TestUtil.enter(calc, R.id.vref, 11.7);
        // The denominator is 9900/99 + 990·100/99 = 100 + 1000 Ω, and 11.7 − 0.7 = 11 V.
        assertEquals("Ic\n10 mA", TestUtil.text(calc, R.id.ic));
        // Ie = 10 mA / 0.99 = 10.1 mA, and Ib = 10 mA / 99 = 101 µA.
        assertEquals("Ie\n10.1 mA", TestUtil.text(calc, R.id.ie));
        assertEquals("Ib\n101 \u00b5A", TestUtil.text(calc, R.id.ib));
        // an entered Ic gives Ie and Ib directly
        TestUtil.enter(calc, R.id.ic, 0.00198);
        // Ie = 1.98 / 0.99 = 2 mA, and Ib = 1.98 / 99 = 20 µA.
        assertEquals("Ie\n2 mA", TestUtil.text(calc, R.id.ie));
        assertEquals("Ib\n20 \u00b5A", TestUtil.text(calc, R.id.ib));
        // an entered Ie or Ib is kept too: Ic = α·Ie, or Ic = β·Ib
        TestUtil.enter(calc, R.id.ie, 0.00303);
        assertEquals("Ie\n3.03 mA", TestUtil.text(calc, R.id.ie));
        // Ic = 0.99·3.03 = 3 mA.
        assertEquals("Ic\n3 mA", TestUtil.text(calc, R.id.ic));
        TestUtil.enter(calc, R.id.ib, 50e-6);
        assertEquals("Ib\n50 \u00b5A", TestUtil.text(calc, R.id.ib));
        // Ic = 99·50 µA = 4.95 mA, so Ie = 4.95 / 0.99 = 5 mA.
        assertEquals("Ic\n4.95 mA", TestUtil.text(calc, R.id.ic));
        assertEquals("Ie\n5 mA", TestUtil.text(calc, R.id.ie));
    }
}
