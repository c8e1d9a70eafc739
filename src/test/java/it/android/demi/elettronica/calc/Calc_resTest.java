/*
 * Reads a resistor from colour bands on the band screen by tapping cells of each band's grid, and
 * checks the value label and a band's drawable. It also checks that the info button offers the
 * nearest E24 value. It then switches to 5 bands from the options menu, checks that the extra
 * first band's "none" cell changes nothing, and reads a value with a divide-by-ten multiplier and
 * a 1% tolerance.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Calc_resTest {

    /**
     * Clicks a cell of a band grid with no child view; the position is the colour index, with
     * black at 0, as the asserts show.
     */
    static void tap(Activity a, int gridId, int position) {
        ((GridView) a.findViewById(gridId)).performItemClick(null, position, 0);
    }

    @Test
    public void readsTheBandsAndChecksTheSeries() {
        Activity calc = TestUtil.openRow(1);
        // default brown-brown-red-gold: 11 x 100
        assertEquals("1.1 k\u2126 \u00B15%", TestUtil.text(calc, R.id.res_Value));
        tap(calc, R.id.res_list_BandaB, 4);   // yellow
        tap(calc, R.id.res_list_BandaC, 6);   // blue
        // Yellow 4 and blue 6, times red's 100, give 4600 Ω; the gold tolerance is unchanged.
        assertEquals("4.6 k\u2126 \u00B15%", TestUtil.text(calc, R.id.res_Value));
        // The band picture is checked by the resource its background was created from, not by its
        // colour.
        assertEquals(R.drawable.band_yellow, shadowOf(calc.findViewById(R.id.res_BandaB).getBackground()).getCreatedFromResId());
        // 4.6k is not in E24 (gold): the button offers the nearest one
        calc.findViewById(R.id.res_infoButton).performClick();
        // The info button opens a dialog whose message ends with the nearest series value.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.endsWith("4.7 k\u2126"));

        // 5 bands: A is the hundreds digit, and its first cell ("none") sets no black band
        shadowOf(calc).clickMenuItem(5);
        // The cell is built straight from the grid's adapter, so its drawable can be checked
        // without laying the grid out.
        ImageView first = (ImageView) ((GridView) calc.findViewById(R.id.res_list_BandaA)).getAdapter().getView(0, null, null);
        assertEquals(R.drawable.none, shadowOf(first.getDrawable()).getCreatedFromResId());
        // Switching to 5 bands keeps the earlier digits and puts brown in the new first band: 146
        // × 100 = 14.6 kΩ.
        assertEquals("14.6 k\u2126 \u00B15%", TestUtil.text(calc, R.id.res_Value));
        tap(calc, R.id.res_list_BandaA, 0);
        assertEquals("14.6 k\u2126 \u00B15%", TestUtil.text(calc, R.id.res_Value));
        tap(calc, R.id.res_list_BandaA, 2);   // red
        tap(calc, R.id.res_list_BandaM, 10);  // gold: / 10
        tap(calc, R.id.res_list_BandaT, 1);   // brown 1%
        // Red, yellow and blue give 246, divided by 10 is 24.6 Ω; the brown tolerance band gives
        // 1%.
        assertEquals("24.6 \u2126 \u00B11%", TestUtil.text(calc, R.id.res_Value));
    }
}
