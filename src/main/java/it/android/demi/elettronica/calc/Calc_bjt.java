/*
 * Computes the DC currents of a BJT biased through Rb from Vbb, with Re to Vee: Ic = (Vbb − Vee −
 * Vbe)/(Rb/β + Re/α), where α = β/(1 + β), then Ie = Ic/α and Ib = Ic/β. Each field is edited in a
 * SetValueDialog started with its view id as request code. onActivityResult stores the value and
 * calls recalculate with that id. Entering one of the three currents derives the other two from
 * it, while any other entry reruns the full bias formula.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;

import java.util.ArrayList;

public class Calc_bjt extends CalcActivity implements View.OnClickListener {
    private ValueField vcc, vee, vbb, rc, re, rb, ic, ie, ib, hfe, vbe;

    /**
     * The id names the field just edited and selects which values are derived and which are kept.
     */
    private void recalculate(int id) {
        double alpha, beta = hfe.getValue();

        // α is the Ic/Ie ratio; hFE 50 gives α = 50/51 ≈ 0.980.
        alpha = beta / (1d + beta);

        if (id == R.id.ic) {
            // Ic 1 mA with hFE 50 gives Ie ≈ 1.02 mA and Ib = 20 µA.
            ie.setValue(ic.getValue() / alpha);
            ib.setValue(ic.getValue() / beta);
        } else if (id == R.id.ie) {
            // An entered Ie is kept; Ic and Ib are derived from it.
            ic.setValue(ie.getValue() * alpha);
            ib.setValue(ic.getValue() / beta);
        } else if (id == R.id.ib) {
            // An entered Ib is kept; Ic and Ie are derived from it.
            ic.setValue(ib.getValue() * beta);
            ie.setValue(ic.getValue() / alpha);
        } else {
            // Ic = (Vbb - Vee - Vbe) / (Rb/β + Re/α). The defaults (5, 0, 0.7 V, 1k, 1k, hFE 50)
            // give 4.3/1040 ≈ 4.13 mA, Ie ≈ 4.22 mA and Ib ≈ 82.7 µA.
            ic.setValue((vbb.getValue() - vee.getValue() - vbe.getValue()) / ((rb.getValue() / beta) + (re.getValue() / alpha)));
            ie.setValue(ic.getValue() / alpha);
            ib.setValue(ic.getValue() / beta);
        }
    }

    @Override
    protected void initInputs() {
        inputs = new ArrayList<>();
        // Vcc and Rc are bound and restored like the other inputs, but only Vbb, Vee, Vbe, Rb, Re
        // and hFE enter the bias formula.
        inputs.add(new PrefBinding("bjt_Rc", rc, 1e3f));
        inputs.add(new PrefBinding("bjt_Rb", rb, 1e3f));
        inputs.add(new PrefBinding("bjt_Re", re, 1e3f));
        inputs.add(new PrefBinding("bjt_Vcc", vcc, 10f));
        inputs.add(new PrefBinding("bjt_Vbb", vbb, 5f));
        inputs.add(new PrefBinding("bjt_Vee", vee, 0f));
        inputs.add(new PrefBinding("bjt_Hfe", hfe, 50f));
        inputs.add(new PrefBinding("bjt_Vbe", vbe, 0.7f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != AppConstants.shareRequestCode && resultCode == Activity.RESULT_OK) {
            double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0d);
            // The merged value is compared with the view ids onClick sent as request codes.
            int eid = mergeRequestCode(R.id.trhold, requestCode);

            if (eid == R.id.trhold) {
                // Vcc may not fall below Vee; both rail checks report the same message with Vcc
                // named first.
                if (value < vee.getValue())
                    showSnackbar(String.format(getString(R.string.error_vout), vcc.getName(), vee.getName()));
                else
                    vcc.setValue(value);
            } else if (eid == R.id.tlhold) {
                // Vee may not rise above the current Vcc.
                if (value > vcc.getValue())
                    showSnackbar(String.format(getString(R.string.error_vout), vcc.getName(), vee.getName()));
                else
                    vee.setValue(value);
            } else if (eid == R.id.vref)
                vbb.setValue(value);
            else if (eid == R.id.ic)
                ic.setValue(value);
			else if (eid == R.id.ie)
				ie.setValue(value);
			else if (eid == R.id.ib)
				ib.setValue(value);
			else if (eid == R.id.rc)
				rc.setValue(value);
            else if (eid == R.id.re)
                re.setValue(value);
            else if (eid == R.id.rb)
                rb.setValue(value);
            else if (eid == R.id.vbe)
				vbe.setValue(value);
            else if (eid == R.id.hfe)
                hfe.setValue(value);

            // Runs even after a rejected entry. For every id other than the three currents this is
            // the full bias computation, which also overwrites any currents typed earlier.
            recalculate(eid);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SetValueDialog.class);
        String packageName = getPackageName();
        int requestId = v.getId();
        // The view id is the request code, so the result comes back to the matching branch in
        // onActivityResult.
        if (requestId == R.id.trhold)
            vcc.prepareIntent(intent, packageName);
        else if (requestId == R.id.tlhold)
            vee.prepareIntent(intent, packageName);
        else if (requestId == R.id.vref)
            vbb.prepareIntent(intent, packageName);
        else if (requestId == R.id.ic)
            ic.prepareIntent(intent, packageName);
        else if (requestId == R.id.ie)
            ie.prepareIntent(intent, packageName);
        else if (requestId == R.id.ib)
            ib.prepareIntent(intent, packageName);
        else if (requestId == R.id.rc)
            rc.prepareIntent(intent, packageName);
        else if (requestId == R.id.re)
            re.prepareIntent(intent, packageName);
        else if (requestId == R.id.rb)
            rb.prepareIntent(intent, packageName);
        else if (requestId == R.id.vbe)
            vbe.prepareIntent(intent, packageName);
        else if (requestId == R.id.hfe)
            hfe.prepareIntent(intent, packageName);

        startActivityForResult(intent, requestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_bjt);
        vcc = new ValueField("Vcc", "V", "\n", false, this, (TextView) findViewById(R.id.trhold), this);
        vee = new ValueField("Vee", "V", "\n", false, this, findViewById(R.id.tlhold), this);
        vbb = new ValueField("Vbb", "V", "\n", true, this, findViewById(R.id.vref), this);
        vbe = new ValueField("Vbe", "V", "\n", false, this, findViewById(R.id.vbe), this);
		ic = new ValueField("Ic", "A", "\n", false, this, findViewById(R.id.ic), this);
		ib = new ValueField("Ib", "A", "\n", false, this, findViewById(R.id.ib), this);
		ie = new ValueField("Ie", "A", "\n", false, this, findViewById(R.id.ie), this);
		hfe = new ValueField("hFE", "", "\n", false, this, findViewById(R.id.hfe), this);
		rc = new ValueField("Rc", "\u2126", "\n", false, this, findViewById(R.id.rc), this);
		re = new ValueField("Re", "\u2126", "\n", true, this, findViewById(R.id.re), this);
		rb = new ValueField("Rb", "\u2126", "\n", false, this, findViewById(R.id.rb), this);

        loadPreferences();
        // R.id.trhold falls through to the full formula, so the stored inputs produce the currents
        // on start.
        recalculate(R.id.trhold);
    }
}
