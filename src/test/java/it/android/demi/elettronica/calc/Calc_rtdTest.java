/*
 * Converts between temperature and resistance on the RTD screen, for PT100, PT500 and PT1000
 * elements. It checks the default resistance at 25 °C and the value below 0 °C, where the extra
 * term applies. It then checks the ten-times scaling for PT1000 and the reverse conversion from
 * resistance to temperature for PT500. Spinner changes are delivered by idling the main looper,
 * and the pro-only row is unlocked first.
 */
package it.android.demi.elettronica.calc;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.activity.Rewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Calc_rtdTest {

    @Test
    public void convertsTemperatureAndResistance() {
        TestUtil.installApp();
        Rewards.earn(75);   // a pro-only row: unlocked by a rewarded ad first
        // Opened only after installApp and Rewards.earn(75), which unlock this pro-only row.
        Calc_rtd calc = (Calc_rtd) TestUtil.openRow(75);
        // Callendar–Van Dusen, PT100 at 25 °C: 100·(1 + 3.9083e-3·25 − 5.775e-7·625) = 109.73 Ω
        assertEquals("R\n109.73 \u2126", TestUtil.text(calc, R.id.Rval));
        // below 0 °C the C term joins: −100 °C gives 100·(1 − 0.39083 − 0.005775 − 0.000837) = 60.26 Ω
        TestUtil.enter(calc, R.id.Tval, -100);
        assertEquals("R\n60.26 \u2126", TestUtil.text(calc, R.id.Rval));
        // PT1000 scales it by ten
        ((Spinner) calc.findViewById(R.id.RTDSelect)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of the element spinner is PT1000: 60.256 × 10 = 602.56 Ω at the same −100 °C.
        assertEquals("R\n602.56 \u2126", TestUtil.text(calc, R.id.Rval));
        // and back: a PT500 at 500·(1 + 3.9083e-3·200 − 5.775e-7·40000) = 879.28 Ω is at 200 °C
        ((Spinner) calc.findViewById(R.id.RTDSelect)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Typing R makes the screen solve for T, which returns exactly 200 °C for this resistance.
        TestUtil.enter(calc, R.id.Rval, 879.28);
        assertEquals("T\n200 \u00b0C", TestUtil.text(calc, R.id.Tval));
    }
}
