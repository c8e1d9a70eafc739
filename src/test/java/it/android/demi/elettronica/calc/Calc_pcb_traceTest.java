/*
 * Sizes a PCB track on the trace screen from current, temperature rise and length. It then checks
 * the width in µm and mil, the resistance, the voltage drop and the power. After that it switches
 * the layer and copper-thickness spinners and checks that the width follows each change. Every
 * spinner change is followed by idling the main looper before the next assert.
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
public class Calc_pcb_traceTest {

    @Test
    public void sizesATrack() {
        Calc_pcb_trace calc = (Calc_pcb_trace) TestUtil.openRow(20);
        // IPC-2221, outer layer, 1 oz (35 µm): 2 A with a 20 °C rise needs
        // A = (2 / (0.048·20^0.44))^(1/0.725) = 27.84 mil² = 1.796e-4 cm², width 1.796e-4 / 35e-4 cm = 513.1 µm
        TestUtil.enter(calc, R.id.pcbtrace_tvCurrent, 2);
        TestUtil.enter(calc, R.id.pcbtrace_tvTemp, 20);
        // The length is typed as 0.1 and appears as 10 cm in the resistance formula above, so this
        // field takes metres.
        TestUtil.enter(calc, R.id.pcbtrace_tvLength, 0.1);
        assertEquals("513.1 \u00b5m", TestUtil.text(calc, R.id.pcbtrace_tvWidth));
        // The same width in mil: 513.1 µm / 25.4 = 20.2 mil.
        assertEquals("20.2 mil", TestUtil.text(calc, R.id.pcbtrace_tvWidthmil));
        // R = 1.7e-6 Ω·cm · 10 cm / 1.796e-4 cm² · (1 + 0.0039·(45 − 25)) = 102.05 mΩ; V = 2R, P = 4R
        assertEquals("102.05 m\u2126", TestUtil.text(calc, R.id.pcbtrace_tvRes));
        assertEquals("204.09 mV", TestUtil.text(calc, R.id.pcbtrace_tvVDrop));
        assertEquals("408.19 mW", TestUtil.text(calc, R.id.pcbtrace_tvPower));
        // inner layer (k = 0.024): A = 72.41 mil², width 1.33 mm
        ((Spinner) calc.findViewById(R.id.pcbtrace_spinLayer)).setSelection(1);
        // setSelection delivers its item-selected callback through the main looper, so the looper
        // is idled before the recomputed width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.33 mm", TestUtil.text(calc, R.id.pcbtrace_tvWidth));
        // 2 oz (70 µm) halves the width: 52.55 / 2 = 26.3 mil
        ((Spinner) calc.findViewById(R.id.pcbtrace_spinThick)).setSelection(2);
        // Index 2 of the thickness spinner is 2 oz, as the halved width shows; the inner layer
        // picked before is kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("26.3 mil", TestUtil.text(calc, R.id.pcbtrace_tvWidthmil));
    }
}
