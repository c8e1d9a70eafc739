/*
 * Decodes SMD resistor codes on the SMD screen: three- and four-digit codes, a code with a decimal
 * letter, and EIA-96 codes. The decode helper types a code, presses the calculate button and
 * returns the result label. ResistorCodesTest reuses that helper. EIA-96 results carry a 1%
 * tolerance and an "(estimated)" note.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_res_smdTest {

    /** Types a code, presses the button and returns what the screen shows. */
    static String decode(Activity calc, String code) {
        ((EditText) calc.findViewById(R.id.res_smd_code)).setText(code);
        // The code is decoded only when the calculate button is clicked, not while the text is
        // being set.
        calc.findViewById(R.id.calc).performClick();
        return TestUtil.text(calc, R.id.res_smd_lblRes);
    }

    @Test
    public void decodesDigitAndEia96Codes() {
        Activity calc = TestUtil.openRow(3);
        // the default code 103 = 10 x 10^3
        assertEquals("10 k\u2126", TestUtil.text(calc, R.id.res_smd_lblRes));
        // Four digits mean three significant digits and a power: 470 × 10^2 = 47 kΩ.
        assertEquals("47 k\u2126", decode(calc, "4702"));
        // The letter r stands for the decimal point and is accepted in lower case.
        assertEquals("4.7 \u2126", decode(calc, "4r7"));
        // EIA-96: 01 = 100, C = x 100
        assertEquals("10 k\u2126 1% (estimated)", decode(calc, "01C"));
        // 68 = 100 x 10^(67/96) = 499, X = x 0.1
        assertEquals("49.9 \u2126 1% (estimated)", decode(calc, "68X"));
    }
}
