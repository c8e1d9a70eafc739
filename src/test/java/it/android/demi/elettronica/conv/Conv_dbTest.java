/*
 * Checks the decibel converter screen. open() installs the app, earns the reward for row 21 and
 * opens that row as Conv_db. Each test then enters a value in one field with TestUtil.enter and
 * reads the other fields back as label, newline and formatted value. The traced values go from
 * ratios to dB, from dBm to watts, and from dBu to volts and dBV.
 */
package it.android.demi.elettronica.conv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.activity.Rewards;
import it.android.demi.elettronica.calc.Calc_ohmTest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Conv_dbTest {

    private static Conv_db open() {
        TestUtil.installApp();
        Rewards.earn(21);   // a pro-only row: unlocked by a rewarded ad first
        return (Conv_db) TestUtil.openRow(21);
    }

    @Test
    public void ratiosPowerAndVoltage() {
        Conv_db conv = open();
        // default 3 dB: power ratio 10^0.3 = 1.995, voltage ratio 10^0.15 = 1.413
        assertEquals("Power ratio (10·log10)\n1.995", TestUtil.text(conv, R.id.db_pratio));
        assertEquals("Voltage ratio (20·log10)\n1.413", TestUtil.text(conv, R.id.db_vratio));
        // voltage ratio 2: 20·log10(2) = 6.021 dB, power ratio 4
        TestUtil.enter(conv, R.id.db_vratio, 2);
        assertEquals("dB\n6.021", TestUtil.text(conv, R.id.db_dB));
        assertEquals("Power ratio (10·log10)\n4", TestUtil.text(conv, R.id.db_pratio));
        // 30 dBm = 1 mW·10^3 = 1 W
        TestUtil.enter(conv, R.id.db_dBm, 30);
        assertEquals("Power\n1 W", TestUtil.text(conv, R.id.db_W));
        // 0 dBu = √0.6 V = 0.775 V = 20·log10(0.7746) = -2.218 dBV
        TestUtil.enter(conv, R.id.db_dBu, 0);
        assertEquals("Voltage\n775 mV", TestUtil.text(conv, R.id.db_V));
        assertEquals("dBV\n-2.218", TestUtil.text(conv, R.id.db_dBV));
    }

    @Test
    public void refusesZeroRatio() {
        Conv_db conv = open();
        // Calc_ohmTest.refusal gets the power ratio field and the text "0", and the test expects
        // it to return the refusal message.
        assertEquals("Zero is not allowed", Calc_ohmTest.refusal(conv, R.id.db_pratio, "0"));
    }
}
