/*
 * Tests ResistorBands and ESeries directly, without a screen, and the SMD screen through
 * Calc_res_smdTest.decode. The bands helper builds a ResistorBands on six fresh ImageViews, sets
 * its colours and then the band count. The tests cover reading descriptions for 3, 4 and 6 bands,
 * turning a value back into colours, and refusing black as a first digit. They also check that
 * band values already in a series are found as their own nearest value, and decode the less common
 * SMD codes, including the underlined two-digit form.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.R;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.ResistorBands;
import it.android.demi.elettronica.lib.ResistorBands.BandPosition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The rules under the resistor screens: colour bands, the E-series check, SMD codes. */
@RunWith(RobolectricTestRunner.class)
public class ResistorCodesTest {

    /**
     * Colours are set before the band count, and the count decides which of the given colours are
     * read.
     */
    static ResistorBands bands(int count, String a, String b, String c, String m, String t, String p) {
        ImageView[] v = new ImageView[6];
        for (int i = 0; i < 6; i++)
            v[i] = new ImageView(RuntimeEnvironment.getApplication());
        ResistorBands r = new ResistorBands(v[0], v[1], v[2], v[3], v[4], v[5]);
        r.setColors(a, b, c, m, t, p);
        r.setBandCount(count);
        return r;
    }

    @Test
    public void decodesColourBands() {
        // With 4 bands the first colour given is not read: yellow 4, violet 7, times orange's
        // 1000, gives 47 kΩ.
        assertEquals("47 k\u2126 \u00B15%", bands(4, "red", "yellow", "violet", "orange", "gold", "red").getDescription());
        // With 3 bands the tolerance colour is not read, and the tolerance defaults to ±20%.
        assertEquals("4.7 \u2126 \u00B120%", bands(3, "red", "yellow", "violet", "gold", "gold", "red").getDescription());
        // Six bands: brown, black and red give 102, times red's 100 is 10.2 kΩ, with brown at 1%
        // and a 50 ppm/K coefficient.
        assertEquals("10.2 k\u2126 \u00B11% 50ppm/K", bands(6, "brown", "black", "red", "red", "brown", "red").getDescription());
        // value to bands: 9960 rounds to two digits 10 x 10^3 = brown, black, orange
        ResistorBands r = bands(4, "brown", "brown", "brown", "red", "gold", "red");
        // 9960 has two significant digits, 99.6, which round up to 100; that carries over into 10
        // × 10^3.
        r.setResistance(9960);
        assertEquals("brown black orange", r.getBandColorName(BandPosition.DIGIT_2) + " "
                + r.getBandColorName(BandPosition.DIGIT_3) + " " + r.getBandColorName(BandPosition.MULTIPLIER));
        r.setResistance(0.47);
        // A value below 1 Ω is printed in ohms with its decimals, not with a prefix.
        assertEquals("0.47 \u2126", r.resistanceText());
        // black is no leading digit
        assertEquals(false, r.trySetBandColor(ResistorBands.ResistorColor.black, BandPosition.DIGIT_1));
    }

    @Test
    public void findsStandardValuesExactlyAsTheBandsGiveThem() {
        ResistorBands[] exact = {bands(4, "red", "yellow", "violet", "gold", "gold", "red"),       // 4.7, E24
                bands(5, "brown", "black", "red", "red", "brown", "red"),                           // 10.2k, E96
                bands(4, "red", "brown", "black", "silver", "silver", "red")};                      // 0.1, E12
        // The nearest value must equal the band value exactly (delta 0), so a series value read
        // from bands is never rounded away.
        for (ResistorBands r : exact) {
            // The series is taken from the bands themselves, so each check runs against the series
            // their tolerance implies.
            ESeries e = new ESeries(r.getSeries());
            e.findNearest(r.getResistance());
            assertEquals(r.getDescription(), r.getResistance(), e.nearestValue, 0);
        }
        ResistorBands r = bands(4, "red", "yellow", "blue", "red", "gold", "red");   // 4.6k, E24
        ESeries e = new ESeries(r.getSeries());
        e.findNearest(r.getResistance());
        // 4.6 k is not in E24, and findNearest picks 4.7 k.
        assertEquals(4700, e.nearestValue, 1e-9);
    }

    @Test
    public void parsesTheOtherSmdCodes() {
        Activity calc = TestUtil.openRow(3);
        assertEquals("1.5 k\u2126", Calc_res_smdTest.decode(calc, "1K5"));
        assertEquals("100 \u2126 2% (estimated)", Calc_res_smdTest.decode(calc, "A01"));
        assertEquals("10 k\u2126 5% (estimated)", Calc_res_smdTest.decode(calc, "C25"));
        assertEquals("100 k\u2126 10% (estimated)", Calc_res_smdTest.decode(calc, "D49"));
        assertEquals("Code not recognized", Calc_res_smdTest.decode(calc, "12345"));
        // underlined 47 reads R47: 0.47 ohm, or letter R (x 0.01) with 47 from the 5% table (8.2)
        ((CheckBox) calc.findViewById(R.id.res_smd_under)).setChecked(true);
        // Underlined 47 gives two readings joined by "or", and only the second carries the
        // estimated-tolerance note.
        assertEquals("470 m\u2126\nor\n8.2 \u2126 5% (estimated)", Calc_res_smdTest.decode(calc, "47"));
    }
}
