/*
 * Checks the RMS converter screen. Peak, peak-to-peak, RMS and rectified average follow from
 * whichever field was entered, for the waveform picked in rms_spinWave. open() installs the app,
 * unlocks row 84 and opens it. One test walks a sine and then a triangle through the fields, and
 * the other checks that a zero peak is refused.
 */
package it.android.demi.elettronica.conv;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.activity.Rewards;
import it.android.demi.elettronica.calc.Calc_ohmTest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Conv_rmsTest {

    private static Conv_rms open() {
        TestUtil.installApp();
        Rewards.earn(84);   // a pro-only row: unlocked by a rewarded ad first
        return (Conv_rms) TestUtil.openRow(84);
    }

    @Test
    public void sineAndTriangle() {
        Conv_rms conv = open();
        // sine, 230 V RMS: peak 230·√2 = 325.3, peak-to-peak 650.5, average 2/π·325.3 = 207.1
        TestUtil.enter(conv, R.id.rms_Vrms, 230);
        // Values show three significant digits, so 325.27 becomes 325 V and 650.5 rounds up to 651
        // V.
        assertEquals("Peak\n325 V", TestUtil.text(conv, R.id.rms_Vp));
        assertEquals("Peak-to-peak\n651 V", TestUtil.text(conv, R.id.rms_Vpp));
        assertEquals("Average (rectified)\n207 V", TestUtil.text(conv, R.id.rms_Vavg));
        // triangle with the same peak: RMS 325.3/√3 = 187.8, average 162.6
        ((Spinner) conv.findViewById(R.id.rms_spinWave)).setSelection(2);
        // The selection callback waits on the main looper; after idling, RMS and average are
        // recomputed from the kept 325.3 V peak.
        ShadowLooper.idleMainLooper();
        assertEquals("RMS\n188 V", TestUtil.text(conv, R.id.rms_Vrms));
        assertEquals("Average (rectified)\n163 V", TestUtil.text(conv, R.id.rms_Vavg));
        // triangle, average 100 V: peak 200, RMS 200/√3 = 115.5
        TestUtil.enter(conv, R.id.rms_Vavg, 100);
        assertEquals("Peak\n200 V", TestUtil.text(conv, R.id.rms_Vp));
        assertEquals("RMS\n115 V", TestUtil.text(conv, R.id.rms_Vrms));
    }

    @Test
    public void refusesZeroPeak() {
        Conv_rms conv = open();
        // The same refusal helper as the dB test, this time given the peak field and "0".
        assertEquals("Zero is not allowed", Calc_ohmTest.refusal(conv, R.id.rms_Vp, "0"));
    }
}
