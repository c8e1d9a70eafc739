/*
 * Checks the ADC screen, which maps input voltages to output codes for a given bit count and
 * voltage range. It covers the default input band of a code, then 8 bits with their level count
 * and step, the clamping of a code that is too large, and the code for a typed voltage. Finally it
 * raises Vmin, which moves the voltage of the same code.
 */
package it.android.demi.elettronica.conv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Conv_adcTest {

    @Test
    public void mapsVoltagesToCodes() {
        Conv_adc conv = (Conv_adc) TestUtil.openRow(23);
        // 10 bits over 0-5 V, code 512: band 512·5/1024 = 2.5 V to 2.5 + 5/1024 = 2.505 V
        assertEquals("Input range of this code = 2.5 V \u2013 2.505 V", TestUtil.text(conv, R.id.conv_adc_text_result));
        // 8 bits: 256 levels of 5/256 = 19.5 mV; code 512 is clamped to 255
        TestUtil.enter(conv, R.id.dati_item_ris_bit, 8);
        // Levels = 2^8 = 256.
        assertEquals("Levels = 256", TestUtil.text(conv, R.id.conv_adc_item_levels));
        // 5 / 256 = 0.01953 V per step, shown to three significant digits.
        assertEquals("Resolution = 0.0195 V", TestUtil.text(conv, R.id.conv_adc_item_volt_step));
        // The old code 512 does not fit in 8 bits and is clamped to the top code, 2^8 − 1 = 255.
        assertEquals("Value\n255", TestUtil.text(conv, R.id.conv_adc_item_val_bit));
        // 3.3 V lies in code floor(3.3 / 0.01953125) = 168, band 3.281 V to 3.301 V
        TestUtil.enter(conv, R.id.conv_adc_item_input_volt, 3.3);
        assertEquals("Value\n168", TestUtil.text(conv, R.id.conv_adc_item_val_bit));
        // 168 × 0.01953125 = 3.28125 and one step higher is 3.30078, shown to three decimals.
        assertEquals("Input range of this code = 3.281 V \u2013 3.301 V", TestUtil.text(conv, R.id.conv_adc_text_result));
        // Vmin 1 V: code 168 now starts at 1 + 168·4/256 = 3.625 V
        TestUtil.enter(conv, R.id.dati_item_volt_min, 1);
        // Changing Vmin keeps code 168 and recomputes the input voltage from it; the span becomes
        // 5 − 1 = 4 V.
        assertEquals("Value\n3.625 V", TestUtil.text(conv, R.id.conv_adc_item_input_volt));
    }
}
