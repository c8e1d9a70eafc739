/*
 * Converts peak, peak-to-peak, RMS and rectified-average voltages of a sine, square or triangle
 * wave. The peak is the only stored value: peakChanged derives the other three from it with the
 * factor for the waveform chosen in the spinner. A value typed into any field comes back through
 * onActivityResult, is divided back to a peak using the current waveform, and then all four fields
 * are rewritten. Changing the waveform keeps the peak and recomputes the rest.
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

import java.util.ArrayList;

/**
 * Converts between peak, peak-to-peak, RMS and rectified average values of a symmetric sine,
 * square or triangle wave. Every value is kept as a multiple of the peak.
 */
public class Conv_rms extends CalcActivity implements View.OnClickListener {

    /**
     * RMS / peak and average / peak, in the order of the waveform spinner: sine 1/√2 and 2/π,
     * square 1 and 1, triangle 1/√3 and 1/2. The average is that of the rectified wave (the plain
     * mean of a symmetric wave is 0).
     */
    private static final double[] RMS_FACTOR = {1 / Math.sqrt(2), 1, 1 / Math.sqrt(3)};
    private static final double[] AVG_FACTOR = {2 / Math.PI, 1, 0.5};

    /**
     * peak is the only stored value; the other three fields are written only by peakChanged.
     */
    private ValueField peak, peakToPeak, rms, average;
    private Spinner spinWave;

    /**
     * The peak is the source: a 325 V sine has 650 V peak-to-peak, 230 V RMS and 207 V average.
     */
    private void peakChanged() {
        // The waveform index must match RMS_FACTOR and AVG_FACTOR, whose order follows the
        // rms_waveforms array.
        int wave = this.spinWave.getSelectedItemPosition();
        // Peak-to-peak is twice the peak for all three waves, because each is symmetric about
        // zero.
        this.peakToPeak.setValue(2 * this.peak.getValue());
        this.rms.setValue(RMS_FACTOR[wave] * this.peak.getValue());
        this.average.setValue(AVG_FACTOR[wave] * this.peak.getValue());
    }

    @Override
    protected void initInputs() {
        inputs = new ArrayList();
        // The defaults are a 10 V peak and spinner position 0, the sine.
        inputs.add(new PrefBinding("conv_rms_Vp", peak, Float.valueOf(10.0F)));
        inputs.add(new PrefBinding("conv_rms_spinWave", spinWave, Integer.valueOf(0)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled dialog changes nothing.
        if ((requestCode != AppConstants.shareRequestCode) && (resultCode == RESULT_OK)) {
            double val = intent.getDoubleExtra(getPackageName() + ".comp_value", 0.0D);
            // The conversion back to the peak uses the waveform selected now. Example: 230 V RMS
            // of a sine gives 230·√2 ≈ 325.3 V peak, and 1 V average of a triangle gives 2 V.
            int wave = this.spinWave.getSelectedItemPosition();
            int id = mergeRequestCode(R.id.rms_Vp, requestCode);
            // Each value is turned back into the peak first.
            if (id == R.id.rms_Vp) {
                this.peak.setValue(val);
            } else if (id == R.id.rms_Vpp) {
                this.peak.setValue(val / 2);
            } else if (id == R.id.rms_Vrms) {
                this.peak.setValue(val / RMS_FACTOR[wave]);
            } else if (id == R.id.rms_Vavg) {
                this.peak.setValue(val / AVG_FACTOR[wave]);
            }
            // Runs whichever branch was taken, so the typed field is itself rewritten from the
            // peak it produced.
            peakChanged();
        }
    }

    @Override
    public void onClick(View v) {
        String pack = getPackageName();
        Intent in = new Intent(this, SetValueDialog.class);
        int id = v.getId();
        // Every field can be edited; onActivityResult turns the new value back into a peak.
        if (id == R.id.rms_Vp) {
            this.peak.fillIntent(in, pack);
        } else if (id == R.id.rms_Vpp) {
            this.peakToPeak.fillIntent(in, pack);
        } else if (id == R.id.rms_Vrms) {
            this.rms.fillIntent(in, pack);
        } else if (id == R.id.rms_Vavg) {
            this.average.fillIntent(in, pack);
        }
        // The clicked view id is the request code, and onActivityResult maps it back to the field.
        startActivityForResult(in, id);
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.conv_rms);
        setTitle(R.string.title_rms);

        this.peak = new ValueField(getString(R.string.rms_peak), "V", "\n", false, this, (TextView) findViewById(R.id.rms_Vp), this);
        this.peakToPeak = new ValueField(getString(R.string.rms_peak_peak), "V", "\n", false, this, (TextView) findViewById(R.id.rms_Vpp), this);
        this.rms = new ValueField(getString(R.string.rms_rms), "V", "\n", false, this, (TextView) findViewById(R.id.rms_Vrms), this);
        this.average = new ValueField(getString(R.string.rms_average), "V", "\n", false, this, (TextView) findViewById(R.id.rms_Vavg), this);

        this.spinWave = (Spinner) findViewById(R.id.rms_spinWave);
        // The array entries must be in sine, square, triangle order to match the factor tables.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.rms_waveforms));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinWave.setAdapter(adapter);
        this.spinWave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The peak stays; the other values follow the new waveform.
                peakChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the peak and the waveform before the first peakChanged, so the derived fields
        // start from them.
        loadPreferences();
        peakChanged();
        initAds(instanceState);
    }
}
