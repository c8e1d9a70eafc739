/*
 * Checks the 555 timer screen. In astable mode f = 1/(ln2·C·(R1 + 2R2)) and the duty cycle is (R1
 * + R2)/(R1 + 2R2). In monostable mode the pulse time is 1.1·R1·C. Each result also lists the
 * resistors rounded into the E series chosen on the spinner. The series is read from the
 * "Calc_Setting" preferences, so it is seeded before the screen opens.
 */
package it.android.demi.elettronica.calc;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_ne555Test {

    @Test
    public void astableAndMonostable() {
        // an earlier visit left the series on E6
        RuntimeEnvironment.getApplication().getSharedPreferences("Calc_Setting", 0).edit().putInt("ne_Serie", 0).commit();
        Calc_ne555 calc = (Calc_ne555) TestUtil.openRow(15);
        assertEquals("E6", ((Spinner) calc.findViewById(R.id.comp_thickness)).getSelectedItem());
        // R1 = R2 = 1k, C = 4.8 µF: th = ln2·C·2k, tl = ln2·C·1k, f = 1/(ln2·4.8e-6·3k) = 100 Hz, duty 2/3
        assertEquals("Frequency\n100 Hz", TestUtil.text(calc, R.id.ne_f));
        assertEquals("Duty cycle\n66.7 %", TestUtil.text(calc, R.id.ne_h));
        // R1 = 1.3k: f = 1/(ln2·4.8e-6·3.3k) = 91.1 Hz; in E6 1.3k is nearest to 1.5k
        TestUtil.enter(calc, R.id.ne_r1, 1300);
        // R1 + 2R2 = 1.3k + 2k = 3.3k.
        assertEquals("Frequency\n91.1 Hz", TestUtil.text(calc, R.id.ne_f));
        String title = calc.getString(R.string.SerieNormalizzata) + "\n";
        assertEquals(title + "R1 = 1.5 k\u2126  -  R2 = 1 k\u2126", TestUtil.text(calc, R.id.ne_result));
        // duty 75 % at the same f: R1 + R2 stays 3.3k, R2 = 3.3k/4 = 825, R1 = 3.3k·3/4 − 825 = 1650
        TestUtil.enter(calc, R.id.ne_h, 75);
        assertEquals("R1\n1.65 k\u2126", TestUtil.text(calc, R.id.ne_r1));
        assertEquals("R2\n825 \u2126", TestUtil.text(calc, R.id.ne_r2));
        // In E6, 1650 lies between 1.5k and 2.2k and is nearer 1.5k; 825 lies between 680 and 1k
        // and is nearer 680.
        assertEquals(title + "R1 = 1.5 k\u2126  -  R2 = 680 \u2126", TestUtil.text(calc, R.id.ne_result));
        // monostable: t = 1.1·1650·4.8e-6 = 8.71 ms, and only R1 is normalized
        ((Spinner) calc.findViewById(R.id.ne_typedialog)).setSelection(2);
        // Selection index 2 is the monostable mode, applied once the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals("Pulse time\n8.71 ms", TestUtil.text(calc, R.id.ne_t));
        assertEquals(title + "R1 = 1.5 k\u2126", TestUtil.text(calc, R.id.ne_result));
        // t = 11 ms: R1 = 0.011/(1.1·4.8e-6) = 2.08k, nearest E6 2.2k
        TestUtil.enter(calc, R.id.ne_t, 0.011);
        assertEquals("R1\n2.08 k\u2126", TestUtil.text(calc, R.id.ne_r1));
        // 2.08k lies between 1.5k and 2.2k and is nearer 2.2k.
        assertEquals(title + "R1 = 2.2 k\u2126", TestUtil.text(calc, R.id.ne_result));
    }
}
