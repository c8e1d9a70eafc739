/*
 * Checks the heat-dissipation screen's thermal chain. The three ticked resistances add into
 * Rth(j-a), and each temperature is the one below it plus P times the resistance between them. A
 * checkbox switches between that chain and an Rth(j-a) typed in directly. After each entry the
 * "value to compute" dialog is answered by label through choose.
 */
package it.android.demi.elettronica.calc;

import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Calc_dissipazTest {

    /** Picks the entry with this text in the "value to compute" dialog. */
    static void choose(String label) {
        // The latest dialog's list is scanned and every entry whose text equals label is clicked.
        // Matching by text stays correct when the list's contents depend on the field entered. If
        // no entry matches, nothing is clicked and the later assertions see unchanged values.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().equals(label))
                list.performItemClick(null, i, i);
    }

    @Test
    public void solvesTheThermalChain() {
        Calc_dissipaz calc = (Calc_dissipaz) TestUtil.openRow(16);
        // ticked: Rth(j-a) = 20 + 1 + 15 = 36; Th = 35 + 2·15 = 65, Tc = 65 + 2·1 = 67, Tj = 67 + 2·20 = 107
        assertEquals("Rth (j-a)\n36 \u00b0C/W", TestUtil.text(calc, R.id.dissip_Rja));
        assertEquals("Heat sink temperature\n65 \u00b0C", TestUtil.text(calc, R.id.dissip_Th));
        assertEquals("Junction temperature\n107 \u00b0C", TestUtil.text(calc, R.id.dissip_Tj));
        // Rth(j-a) = 10 entered (unticks the chain), solve Tj = 35 + 2·10 = 55
        TestUtil.enter(calc, R.id.dissip_Rja, 10);
        choose("Junction temperature");
        assertEquals("Junction temperature\n55 \u00b0C", TestUtil.text(calc, R.id.dissip_Tj));
        // Ta = 25 entered, solve P = (55 − 25) / 10 = 3 W; the unticked chain leaves Rth(j-a) alone
        TestUtil.enter(calc, R.id.dissip_Ta, 25);
        choose("Power");
        assertEquals("Power\n3 W", TestUtil.text(calc, R.id.dissip_Pd));
        // Rth(j-a) keeps the entered 10 because the chain is unticked.
        assertEquals("Rth (j-a)\n10 \u00b0C/W", TestUtil.text(calc, R.id.dissip_Rja));
        assertEquals("Junction temperature\n55 \u00b0C", TestUtil.text(calc, R.id.dissip_Tj));
        // ticking again rebuilds the chain: Th = 25 + 3·15 = 70, Tj = 25 + 3·36 = 133
        ((CheckBox) calc.findViewById(R.id.valChkEnableExtraThermalResistors)).setChecked(true);
        // P = 3 W and Ta = 25 come from the previous steps.
        assertEquals("Heat sink temperature\n70 \u00b0C", TestUtil.text(calc, R.id.dissip_Th));
        assertEquals("Junction temperature\n133 \u00b0C", TestUtil.text(calc, R.id.dissip_Tj));
        // P = 2 entered, solve Tj = 25 + 2·36 = 97; the chain follows: Th = 25 + 2·15 = 55, Tc = 57
        TestUtil.enter(calc, R.id.dissip_Pd, 2);
        choose("Junction temperature");
        assertEquals("Junction temperature\n97 \u00b0C", TestUtil.text(calc, R.id.dissip_Tj));
        assertEquals("Heat sink temperature\n55 \u00b0C", TestUtil.text(calc, R.id.dissip_Th));
        // Tc = Th + 2·1 = 55 + 2 = 57.
        assertEquals("Case temperature\n57 \u00b0C", TestUtil.text(calc, R.id.dissip_Tc));
    }
}
