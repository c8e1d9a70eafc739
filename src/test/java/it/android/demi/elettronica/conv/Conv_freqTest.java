/*
 * Checks the frequency converter screen, where frequency, period and wavelength each drive the
 * other two through a propagation speed picked in the freq_spinWvel spinner. One test enters each
 * quantity in turn and reads the others back, scaled to SI prefixes, so 6000 km shows as 6 Mm. The
 * other test takes a screen through its full lifecycle, reopens row 22, and checks that the
 * frequency and the spinner position were restored.
 */
package it.android.demi.elettronica.conv;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Conv_freqTest {

    @Test
    public void convertsFrequencyPeriodAndWavelength() {
        Conv_freq conv = (Conv_freq) TestUtil.openRow(22);
        // light: 50 Hz gives T = 20 ms and λ = 3e8 / 50 = 6000 km
        TestUtil.enter(conv, R.id.freq_freq, 50);
        assertEquals("Period\n20 ms", TestUtil.text(conv, R.id.freq_Tp));
        assertEquals("Wavelength (\u03bb)\n6 Mm", TestUtil.text(conv, R.id.freq_lambda));
        assertEquals("\u03bb/2 = 3 Mm - \u03bb/4 = 1.5 Mm - \u03bb/8 = 750 km\n", TestUtil.text(conv, R.id.freq_result));
        // sound in air, T = 1 ms: f = 1 kHz, λ = 343 / 1000 = 343 mm
        select(conv, 3);
        // The speed selected just above is 343 m/s, and the sound figures below rely on it.
        TestUtil.enter(conv, R.id.freq_Tp, 0.001);
        assertEquals("Frequency\n1 kHz", TestUtil.text(conv, R.id.freq_freq));
        assertEquals("Wavelength (\u03bb)\n343 mm", TestUtil.text(conv, R.id.freq_lambda));
        // λ = 1.715 m at 343 m/s: f = 200 Hz
        TestUtil.enter(conv, R.id.freq_lambda, 1.715);
        assertEquals("Frequency\n200 Hz", TestUtil.text(conv, R.id.freq_freq));
    }

    /** Calc_Setting: leave a screen and open it again from the list, the entered values are back. */
    @Test
    public void keepsTheValuesAcrossVisits() {
        ActivityController<Conv_freq> first = Robolectric.buildActivity(Conv_freq.class).setup();
        TestUtil.enter(first.get(), R.id.freq_freq, 50);
        select(first.get(), 3);
        first.pause().stop().destroy();
        Conv_freq again = (Conv_freq) TestUtil.openRow(22);
        assertEquals("Frequency\n50 Hz", TestUtil.text(again, R.id.freq_freq));
        assertEquals(3, ((Spinner) again.findViewById(R.id.freq_spinWvel)).getSelectedItemPosition());
        // 343 / 50 = 6.86 m: the restored frequency and the restored speed together give this
        // wavelength.
        assertEquals("Wavelength (\u03bb)\n6.86 m", TestUtil.text(again, R.id.freq_lambda));
    }

    private static void select(Conv_freq conv, int position) {
        ((Spinner) conv.findViewById(R.id.freq_spinWvel)).setSelection(position);
        // Robolectric runs the spinner's item-selected callback from the main looper, so idling
        // the looper here makes the screen recompute before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
