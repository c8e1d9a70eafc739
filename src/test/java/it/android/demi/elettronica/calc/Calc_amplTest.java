/*
 * Drives the op-amp stage screen through both topologies: non-inverting Vout = Vin·(1 + R2/R1) and
 * inverting Vout = −Vin·R2/R1. Entering Vout or the gain starts a resistor search, which has ended
 * once the progress bar is GONE. A Vout that the stage can't give is refused with a snackbar and
 * leaves the previous value in place. The second test rebuilds the activity while a search runs
 * and checks that the result lands on the new instance.
 */
package it.android.demi.elettronica.calc;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_amplTest {

    @Test
    public void gainAndResistorSearch() {
        Calc_ampl calc = (Calc_ampl) TestUtil.openRow(12);
        // non-inverting, R1 = R2 = 1k, Vin = 5: Vout = 5·(1 + 1) = 10
        assertEquals("Vout\n10 V", TestUtil.text(calc, R.id.vout));
        assertEquals("Gain\n2", TestUtil.text(calc, R.id.gain));
        // Vout = 15 V: gain 3, so R2/R1 = 2; the search in E24 gives 1k / 2k
        TestUtil.enter(calc, R.id.vout, 15);
        // R1 and R2 are only final once the progress bar is GONE; reading them earlier would still
        // show the old 1k/1k.
        TestUtil.waitFor(() -> calc.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("R1\n1 k\u2126", TestUtil.text(calc, R.id.r1));
        assertEquals("R2\n2 k\u2126", TestUtil.text(calc, R.id.r2));
        assertEquals("Gain\n3", TestUtil.text(calc, R.id.gain));
        // a non-inverting stage can't give Vout below Vin: refused, naming the two
        TestUtil.enter(calc, R.id.vout, 3);
        // The snackbar is posted to the main looper, so idling it makes the text view exist before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Vout must be greater than Vin", TestUtil.text(calc, com.google.android.material.R.id.snackbar_text));
        // Vout still reads 15 V from the previous step, which shows that the refused 3 was never
        // stored.
        assertEquals("Vout\n15 V", TestUtil.text(calc, R.id.vout));
        // inverting: Vout = −5·2k/1k = −10
        ((Spinner) calc.findViewById(R.id.selected_method)).setSelection(1);
        // The spinner's selection change only takes effect once the looper runs. R1 = 1k and R2 =
        // 2k from the earlier search, with Vin = 5, give −10.
        ShadowLooper.idleMainLooper();
        assertEquals("Vout\n-10 V", TestUtil.text(calc, R.id.vout));
        // gain −4.7 in E24: R2/R1 = 4.7, e.g. 1k / 4.7k; Vout = −23.5
        TestUtil.enter(calc, R.id.gain, -4.7);
        TestUtil.waitFor(() -> calc.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("R2\n4.7 k\u2126", TestUtil.text(calc, R.id.r2));
        // Vout = −5·4.7 = −23.5 V.
        assertEquals("Vout\n-23.5 V", TestUtil.text(calc, R.id.vout));
    }

    @Test
    public void searchEndingAfterRotationShowsOnTheNewScreen() {
        // The activity is built through a controller rather than openRow because recreate() needs
        // the controller.
        ActivityController<Calc_ampl> screen = Robolectric.buildActivity(Calc_ampl.class).setup();
        TestUtil.enter(screen.get(), R.id.vout, 15);
        // turned while the search runs: the new screen gets 1k / 2k and the Vout and gain they give
        Calc_ampl calc = screen.recreate().get();
        TestUtil.waitFor(() -> TestUtil.text(calc, R.id.r2).equals("R2\n2 k\u2126"));
        assertEquals("Vout\n15 V", TestUtil.text(calc, R.id.vout));
        assertEquals("Gain\n3", TestUtil.text(calc, R.id.gain));
    }
}
