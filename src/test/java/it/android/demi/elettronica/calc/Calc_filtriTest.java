/*
 * Checks the filter screen for RC, RL and RLC types. It covers the frequency from the components,
 * solving for a chosen value after an entry through Calc_reattanzaTest.pick, and the start of the
 * Bode plot's frequency axis. It also checks that the values are drawn in the theme's primary text
 * colour. A change on the type spinner applies only after the main looper idles.
 */
package it.android.demi.elettronica.calc;

import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_filtriTest {

    /** The left-most of the 5 frequency labels under the Bode plot (they follow the level labels). */
    static String firstFrequencyLabel(Calc_filtri calc) {
        ViewGroup chart = calc.findViewById(R.id.chartView);
        // With n children, the five frequency labels sit at n−5 to n−1, so n−5 is the left-most of
        // them.
        return ((TextView) chart.getChildAt(chart.getChildCount() - 5)).getText().toString();
    }

    @Test
    public void solvesAndPlots() {
        Calc_filtri calc = (Calc_filtri) TestUtil.openRow(7);
        // RC defaults 1 kΩ, 220 µF: f = 1/(2π·1000·2.2e-4) = 0.723 Hz
        assertEquals("Frequency\n723 mHz", TestUtil.text(calc, R.id.button_frequency));
        // the values read in the theme's text colour, not a button's white on the clear background
        TypedArray theme = calc.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // The theme colour is a ColorStateList; its default colour is compared with the one the
        // field actually draws.
        assertEquals(theme.getColorStateList(0).getDefaultColor(),
                ((TextView) calc.findViewById(R.id.button_frequency)).getCurrentTextColor());
        // C = 1 µF, then solve f (RC offers R and f): 1/(2π·1000·1e-6) = 159 Hz
        TestUtil.enter(calc, R.id.button_capacitor, 1e-6);
        // Index 1 selects f from RC's two choices, R and f.
        Calc_reattanzaTest.pick(1);
        assertEquals("Frequency\n159 Hz", TestUtil.text(calc, R.id.button_frequency));
        // the plot starts two decades below the decade of f: 1 Hz
        assertEquals("1", firstFrequencyLabel(calc));
        // f = 2 kHz, solve R: 1/(2π·2000·1e-6) = 79.6 Ω; the plot now starts at 10 Hz
        TestUtil.enter(calc, R.id.button_frequency, 2000);
        Calc_reattanzaTest.pick(0);
        assertEquals("R\n79.6 \u2126", TestUtil.text(calc, R.id.button_resistor));
        // 2 kHz lies in the 1 kHz decade, so the plot starts at 10 Hz.
        assertEquals("10", firstFrequencyLabel(calc));
        // RL with L = 1 µH: f = R/(2πL) = 79.6/(2π·1e-6) = 12.7 MHz
        ((Spinner) calc.findViewById(R.id.spinnerType)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // R is the 79.6 Ω solved above; switching the type recomputes f with the RL formula.
        assertEquals("Frequency\n12.7 MHz", TestUtil.text(calc, R.id.button_frequency));
        // RLC: f = 1/(2π√(LC)) = 1/(2π·√(1e-12)) = 159 kHz
        ((Spinner) calc.findViewById(R.id.spinnerType)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // C is still 1 µF and L is 1 µH, so LC = 1e-12.
        assertEquals("Frequency\n159 kHz", TestUtil.text(calc, R.id.button_frequency));
    }
}
