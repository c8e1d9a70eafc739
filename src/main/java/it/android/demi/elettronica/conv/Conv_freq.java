/*
 * Converts between a wave's frequency, period and wavelength at a chosen propagation velocity, and
 * lists the half, quarter and eighth wavelengths. Tapping a field opens SetValueDialog with the
 * view id as request code. onActivityResult stores the returned value and calls the matching
 * *Changed method, which recomputes the other two quantities and then update_result. The velocity
 * comes from a spinner preset or from a typed value; a typed value switches the spinner to its
 * custom entry.
 */
package it.android.demi.elettronica.conv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;

import java.util.ArrayList;

public class Conv_freq extends CalcActivity implements View.OnClickListener {

    /**
     * The first four fields are bound to tappable views; the last three have no view and only
     * format the wavelength fractions.
     */
    private ValueField freq, period, velocity, wavelength,halfWlength,quarterWlength,eighthWlength;
    private Spinner spinWvel;
    private TextView txtResult;

    private void freqChanged() {
        // Example: f = 1000 Hz and v = 3.0E8 m/s give period 0.001 s and wavelength 300000 m. A
        // frequency of 0 yields Infinity for both, by double division.
        period.setValue(1 / freq.getValue());
        wavelength.setValue(velocity.getValue() / freq.getValue());
        update_result();
    }

    private void periodChanged() {
        // Frequency is set before the wavelength line, because that line reads the new frequency.
        freq.setValue(1 / period.getValue());
        wavelength.setValue(velocity.getValue() / freq.getValue());
        update_result();
    }

    private void wavelengthChanged() {
        // Example: v = 343 m/s and λ = 0.343 m give f = 1000 Hz, then period 0.001 s.
        freq.setValue(velocity.getValue() / wavelength.getValue());
        period.setValue(1 / freq.getValue());
        update_result();
    }

    private void update_result() {
        //update wavelength result
        halfWlength.setValue(wavelength.getValue() / 2);
        quarterWlength.setValue(wavelength.getValue() / 4);
        eighthWlength.setValue(wavelength.getValue() / 8);
        //SHOW
        txtResult.setText(halfWlength.toDisplayString()+" - "+quarterWlength.toDisplayString()+" - "+eighthWlength.toDisplayString()+"\n");
    }

    private void spinnerChanged(int sel) {
        // Position 0 is the custom entry and keeps the current velocity, as does any position
        // outside 0 to 4. Only velocity is set here, so callers must recompute afterwards.
        switch (sel) {
            case 0:
                break;
            case 1:
                velocity.setValue(3.0E8);
                break;
            case 2:
                velocity.setValue(2.25E8);
                break;
            case 3:
                velocity.setValue(343.0);
                break;
            case 4:
                velocity.setValue(1600.0);
                break;
        }
    }

    @Override
    protected void initInputs() {
        // Only frequency, velocity and spinner position are persisted; period and wavelength are
        // rebuilt from them.
        inputs = new ArrayList();
        inputs.add(new PrefBinding("conv_freq_freq", freq, Float.valueOf(1000.0F)));
        inputs.add(new PrefBinding("conv_freq_Wvel", velocity, Float.valueOf(3.0E8F)));
        inputs.add(new PrefBinding("conv_freq_spinWvel", spinWvel, Integer.valueOf(1)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled dialog changes nothing.
        if ((requestCode != AppConstants.shareRequestCode) && (resultCode == RESULT_OK)) {
            double val = intent.getDoubleExtra(getPackageName() + ".comp_value", 0.0D);
            // The request code started as the tapped view's id in onClick; the merged value is
            // compared against those same ids.
            int id = mergeRequestCode(R.id.freq_freq, requestCode);
            if (id == R.id.freq_freq) {
                this.freq.setValue(val);
                freqChanged();
            } else if (id == R.id.freq_Tp) {
                this.period.setValue(val);
                periodChanged();
            } else if (id == R.id.freq_Wvel) {
                this.velocity.setValue(val);
                // Selecting the custom entry keeps a preset from replacing the typed velocity.
                // Frequency is kept, and period and wavelength follow from it.
                this.spinWvel.setSelection(0);
                freqChanged();
            } else if (id == R.id.freq_lambda) {
                this.wavelength.setValue(val);
                wavelengthChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String pack = getPackageName();
        Intent in = new Intent(this, SetValueDialog.class);
        int id = v.getId();
        if (id == R.id.freq_freq) {
            this.freq.fillIntent(in, pack);
        } else if (id == R.id.freq_Tp) {
            this.period.fillIntent(in, pack);
        } else if (id == R.id.freq_Wvel) {
            this.velocity.fillIntent(in, pack);
        } else if (id == R.id.freq_lambda) {
            this.wavelength.fillIntent(in, pack);
        }
        startActivityForResult(in, id);
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.conv_freq);
        setTitle(R.string.header_freq);

        this.freq = new ValueField(getString(R.string.conv_frequency), "Hz", "\n", false, this, (TextView) findViewById(R.id.freq_freq), this);
        this.period = new ValueField(getString(R.string.conv_period), "s", "\n", false, this, (TextView) findViewById(R.id.freq_Tp), this);
        this.velocity = new ValueField(getString(R.string.hint_Wvel), "m/s", "\n", false, this, (TextView) findViewById(R.id.freq_Wvel), this);
        this.wavelength = new ValueField(getString(R.string.conv_wavelength), "m", "\n", true, this, (TextView) findViewById(R.id.freq_lambda), this);

        this.halfWlength = new ValueField("\u03bb/2", "m", " = ", true, this, null, null);
        this.quarterWlength = new ValueField("\u03bb/4", "m", " = ", true, this, null, null);
        this.eighthWlength = new ValueField("\u03bb/8", "m", " = ", true, this, null, null);

        this.txtResult = (TextView) findViewById(R.id.freq_result);

        this.spinWvel = (Spinner) findViewById(R.id.freq_spinWvel);
        // This order must match the cases in spinnerChanged: index 0 is custom and 1 to 4 are
        // presets.
        String[] adapterArray = {getString(R.string.wvel_custom), getString(R.string.wvel_null), getString(R.string.wvel_glass), getString(R.string.wvel_air), getString(R.string.wvel_sound)};
        ArrayAdapter<String> adapterSpMax = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, adapterArray);
        adapterSpMax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinWvel.setAdapter(adapterSpMax);
        this.spinWvel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Apply the preset, then recompute period and wavelength from the current
                // frequency.
                spinnerChanged(pos);
                freqChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the stored inputs first, so the optional recompute below reads the restored
        // spinner position.
        loadPreferences();
        // flag 0x20: apply the selected wave velocity right after loading
        if ((FeatureFlags.getInstance().getFlags() & 0x20) > 0) {
            spinnerChanged(this.spinWvel.getSelectedItemPosition());
            freqChanged();
        }
        initAds(instanceState);
    }
}
