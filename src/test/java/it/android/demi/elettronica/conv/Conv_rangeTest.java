/*
 * Checks the range mapping screen, which maps a value linearly from range 1 onto range 2 and back,
 * starting from 0..10 and 5..25 with 5 entered. After row 91 is unlocked and opened, editing a
 * value or a bound recomputes the other range's value and its seek bar.
 */
package it.android.demi.elettronica.conv;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.activity.Rewards;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Conv_rangeTest {

    @Test
    public void mapsOneRangeOntoTheOther() {
        TestUtil.installApp();
        Rewards.earn(91);   // a pro-only row: unlocked by a rewarded ad first
        Conv_range conv = (Conv_range) TestUtil.openRow(91);
        // 5 in 0..10 is halfway: 5 + 0.5·(25 − 5) = 15 in 5..25
        assertEquals("Value\n15", TestUtil.text(conv, R.id.range2mval));
        // 2 in 0..10: 5 + 0.2·20 = 9
        TestUtil.enter(conv, R.id.range1mval, 2);
        assertEquals("Value\n9", TestUtil.text(conv, R.id.range2mval));
        // range 2 widened to 5..45: 9 stays, range 1 follows: (9 − 5)/40·10 = 1, its bar at 1.00
        TestUtil.enter(conv, R.id.range2max, 45);
        assertEquals("Value\n1", TestUtil.text(conv, R.id.range1mval));
        // Progress 100 for the value 1 means the bar counts hundredths of the value, not a share
        // of 0..10, which would give 10.
        assertEquals(100, ((SeekBar) conv.findViewById(R.id.seekbar1)).getProgress());
    }
}
