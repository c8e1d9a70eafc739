/*
 * Works the reactance screen, which has a capacitor side (C, Xc, f) and an inductor side (L, Xl,
 * f). The test solves Xc and then f from typed values, turns on resonance mode so L is solved from
 * the capacitor side, and finally solves the common frequency from a new L. After each typed
 * value, pick answers the dialog that asks which quantity to recompute, and the item index chooses
 * that quantity.
 */
package it.android.demi.elettronica.calc;

import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_reattanzaTest {

    /** Answers the "value to compute" dialog. */
    static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    @Test
    public void reactancesAndResonance() {
        Calc_reattanza calc = (Calc_reattanza) TestUtil.openRow(6);
        // defaults: C = 100 µF, L = 10 mH, both at 100 Hz: Xc = 1/(2π·100·1e-4) = 15.9, Xl = 2π·100·0.01 = 6.28
        assertEquals("Xc\n15.9 \u2126", TestUtil.text(calc, R.id.NumDecimalCX));
        assertEquals("Xl\n6.28 \u2126", TestUtil.text(calc, R.id.NumDecimalLX));
        // C = 1 µF, solve Xc: 1/(2π·100·1e-6) = 1591.5
        TestUtil.enter(calc, R.id.NumDecimalCap, 1e-6);
        // Item 1 on the capacitor side recomputes Xc and leaves the 100 Hz frequency as it is.
        pick(1);
        assertEquals("Xc\n1.59 k\u2126", TestUtil.text(calc, R.id.NumDecimalCX));
        // Xl = 1 kΩ, solve f: 1000/(2π·0.01) = 15915 Hz
        TestUtil.enter(calc, R.id.NumDecimalLX, 1000);
        pick(1);
        // The inductor-side frequency label has a space before the line break, unlike the
        // capacitor-side label, and the assert matches it exactly.
        assertEquals("Frequency \n15.9 kHz", TestUtil.text(calc, R.id.NumDecimalLF));
        // resonance at the capacitor's 100 Hz: L = 1/(4π²·100²·1e-6) = 2.533 H, and Xl = Xc
        ((CheckBox) calc.findViewById(R.id.reattanza_check_mode)).setChecked(true);
        // In resonance mode the inductor side takes the capacitor's 100 Hz, so the inductor's
        // earlier 15.9 kHz is dropped and Xl comes out equal to Xc.
        assertEquals("L\n2.53 H", TestUtil.text(calc, R.id.NumDecimalInd));
        assertEquals("Xl\n1.59 k\u2126", TestUtil.text(calc, R.id.NumDecimalLX));
        // L = 1 H, solve f0 = 1/(2π·√(1·1e-6)) = 159 Hz on both sides
        TestUtil.enter(calc, R.id.NumDecimalInd, 1);
        // Item 0 solves the frequency here, and both sides take the 159 Hz result.
        pick(0);
        assertEquals("Frequency\n159 Hz", TestUtil.text(calc, R.id.NumDecimalCF));
        // At f0 the reactances match: 1/(2π·159.15·1e-6) = 1000 Ω.
        assertEquals("Xc\n1 k\u2126", TestUtil.text(calc, R.id.NumDecimalCX));
    }
}
