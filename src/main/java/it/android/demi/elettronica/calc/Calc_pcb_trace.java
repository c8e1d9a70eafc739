/*
 * Computes a PCB trace's required width with the IPC-2221 current formula, then its resistance,
 * voltage drop, power loss and width in mils. Tapping an input opens a value dialog, and
 * onActivityResult writes the returned value into the matching field and recomputes. The thickness
 * and layer spinners also trigger a recompute. updateResults reads the shared copperThickness
 * field in centimetres, so setThicknessFromIndex must run before it whenever the thickness
 * selection changes.
 */
package it.android.demi.elettronica.calc;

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

public class Calc_pcb_trace extends CalcActivity implements View.OnClickListener
{
    private ValueField currentField;
    private ValueField lengthField;
    private ValueField ambientTempField;
    private ValueField tempRiseField;
    private ValueField widthField;
    private ValueField resistanceField;
    private ValueField voltageField;
    private ValueField powerField;
    private Spinner thicknessSpinner;
    private Spinner layerSpinner;

    /**
     * Reads every input field and the layer spinner, and writes all four result fields plus the
     * mil label. Example with 1 A, 10 °C rise, outer layer and 35 µm copper: area ≈ 16.3 mil²,
     * width ≈ 0.030 cm, giving about 3.0e-4 m or 11.8 mil.
     */
    private void updateResults()
    {
        double kFactor;
        double copperAreaMils2;
        double trackWidthMils;
        double widthCm;
        // Copper resistivity in ohm·cm, so lengths and areas below are converted to centimetres.
        double resistivity = 1.7e-6;
        double temperatureCoefficient = 0.0039;
        double referenceTemperatureC = 25.0;

        // IPC-2221 k factor: 0.024 for the second layer option, 0.048 otherwise.
        if (layerSpinner.getSelectedItemPosition() == 1) {
            kFactor = 0.024;
        } else {
            kFactor = 0.048;
        }

        // This is ambient plus rise, the conductor temperature used for the resistance correction.
        double averageTemperatureC = ambientTempField.getValue() + tempRiseField.getValue();

        // Track cross-section from IPC-2221:
        // A = (I / (k * dT^0.44))^(1 / 0.725), A in mils^2.
        copperAreaMils2 = Math.pow(currentField.getValue() / (kFactor * Math.pow(tempRiseField.getValue(), 0.44)), 1.3793103448275863);
        widthCm = (copperAreaMils2 * 2.54 * 2.54 / 1e6) / copperThickness;
        // The cm width is divided by 100 so the field holds metres.
        widthField.setValue(widthCm / 100);

        // R = ρ·L/A with L turned from metres into cm, scaled by 1 + 0.0039·(T − 25). At 35 °C the
        // factor is 1.039.
        resistanceField.setValue(
                (lengthField.getValue() * 100) * resistivity / (copperAreaMils2 * 2.54 * 2.54 / 1e6)
                        * (1.0 + (averageTemperatureC - referenceTemperatureC) * temperatureCoefficient)
        );

        voltageField.setValue(resistanceField.getValue() * currentField.getValue());

        powerField.setValue(resistanceField.getValue() * currentField.getValue() * currentField.getValue());

        // One mil is 25.4 µm, so metres divided by 25.4e-6 gives mils.
        trackWidthMils = widthField.getValue() / 25.4e-6;
        ((TextView) findViewById(R.id.pcbtrace_tvWidthmil)).setText(formatMils(trackWidthMils) + " mil");
    }

    /**
     * Positions follow the thickValues order in onCreate and give 0.00175, 0.0035, 0.007 and
     * 0.0105 cm. Any other position leaves copperThickness unchanged.
     */
    private void setThicknessFromIndex(int position)
    {
        switch (position) {
            case 0:
                copperThickness = 35 / 2e4;
                break;
            case 1:
                copperThickness = 35 / 1e4;
                break;
            case 2:
                copperThickness = 70 / 1e4;
                break;
            case 3:
                copperThickness = 105 / 1e4;
                break;
            default:
                break;
        }
    }

    /**
     * Rounds to one decimal and drops a trailing ".0". For example, 11.83 becomes "11.8" and 12.04
     * becomes "12".
     */
    private String formatMils(double mils)
    {
        String value = Double.toString(Math.round(mils * 10.0) / 10.0);
        value = value.replace(',', '.');
        if (value.endsWith(".0")) {
            value = value.substring(0, value.length() - 2);
        }
        return value;
    }

    /**
     * Starts at the 1 oz value, matching spinner position 1, so updateResults has a nonzero
     * divisor before any selection arrives.
     */
    double copperThickness = 0.0035; // in cm (35 um)

    @Override
    protected void initInputs()
    {
        // Each binding pairs a preference key with a field or spinner and a default value. The
        // spinner defaults select 1 oz copper and the first layer entry.
        inputs = new ArrayList<>();
        inputs.add(new PrefBinding("pcbtrace_I", currentField, 1f));
        inputs.add(new PrefBinding("pcbtrace_Lung", lengthField, 0.05f));
        inputs.add(new PrefBinding("pcbtrace_Ta", ambientTempField, 25f));
        inputs.add(new PrefBinding("pcbtrace_Trise", tempRiseField, 10f));
        inputs.add(new PrefBinding("pcbtrace_spinThick", thicknessSpinner, 1));
        inputs.add(new PrefBinding("pcbtrace_spinLayer", layerSpinner, 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results and cancelled dialogs carry no value to apply, so the method stops before
        // reading the extra.
        if ((requestCode == AppConstants.shareRequestCode) || (resultCode != RESULT_OK)) {
            return;
        }

        // The dialog returns the value under the package name plus ".comp_value". It falls back to
        // 0.0 when the extra is absent.
        double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0.0d);
        requestCode = mergeRequestCode(R.id.pcbtrace_tvCurrent, requestCode);
        // Request codes are the view ids that onClick passed to startActivityForResult, so these
        // branches mirror onClick.
        if (requestCode == R.id.pcbtrace_tvCurrent) {
            currentField.setValue(value);
        } else if (requestCode == R.id.pcbtrace_tvLength) {
            lengthField.setValue(value);
        } else if (requestCode == R.id.pcbtrace_tvAmbient) {
            ambientTempField.setValue(value);
        } else if (requestCode == R.id.pcbtrace_tvTemp) {
            tempRiseField.setValue(value);
        }

        updateResults();
    }

    @Override
    public void onClick(View v)
    {
        String packageName = getPackageName();
        Intent i = new Intent(this, SetValueDialog.class);
        // The clicked view's id doubles as the request code. This lets onActivityResult route the
        // result back to the same field.
        int id = v.getId();
        if (id == R.id.pcbtrace_tvCurrent) {
            currentField.fillIntent(i, packageName);
        } else if (id == R.id.pcbtrace_tvLength) {
            lengthField.fillIntent(i, packageName);
        } else if (id == R.id.pcbtrace_tvAmbient) {
            ambientTempField.fillIntent(i, packageName);
        } else if (id == R.id.pcbtrace_tvTemp) {
            tempRiseField.fillIntent(i, packageName);
        }
        startActivityForResult(i, id);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcb_trace);
        setTitle(R.string.calc_pcb_trace);

        // Inputs calcolatrice
        currentField = new ValueField(getString(R.string.current), "A", "", false, this, (TextView) findViewById(R.id.pcbtrace_tvCurrent), this, false);
        lengthField = new ValueField(getString(R.string.pcb_length), "m", "", false, this, (TextView) findViewById(R.id.pcbtrace_tvLength), this, false);
        ambientTempField = new ValueField(getString(R.string.pcb_ambient), "\u00b0C", "", false, this, (TextView) findViewById(R.id.pcbtrace_tvAmbient), this, false);
        tempRiseField = new ValueField(getString(R.string.pcb_temp), "\u00b0C", "", false, this, (TextView) findViewById(R.id.pcbtrace_tvTemp), this, false);

        // Risultati calcolatrice
        widthField = new ValueField("", "m", "", true, this, (TextView) findViewById(R.id.pcbtrace_tvWidth), null);
        resistanceField = new ValueField("", "\u2126", "", true, this, (TextView) findViewById(R.id.pcbtrace_tvRes), null);
        voltageField = new ValueField("", "V", "", true, this, (TextView) findViewById(R.id.pcbtrace_tvVDrop), null);
        powerField = new ValueField("", "W", "", true, this, (TextView) findViewById(R.id.pcbtrace_tvPower), null);
        widthField.setDecimals(2);
        resistanceField.setDecimals(2);
        voltageField.setDecimals(2);
        powerField.setDecimals(2);

        thicknessSpinner = (Spinner) findViewById(R.id.pcbtrace_spinThick);
        // The order of these entries must match the cases in setThicknessFromIndex.
        String[] thickValues = new String[]{
                "0.5oz (17.5 \u00b5m)",
                "1 oz (35 \u00b5m)",
                "2 oz (70 \u00b5m)",
                "3 oz (105 \u00b5m)"
        };
        ArrayAdapter<String> thicknessAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, thickValues);
        thicknessAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknessSpinner.setAdapter(thicknessAdapter);
        thicknessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The thickness must be set before recomputing, because updateResults divides by
                // it.
                setThicknessFromIndex(position);
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        layerSpinner = (Spinner) findViewById(R.id.pcbtrace_spinLayer);
        // Position 1 is the entry that updateResults maps to the 0.024 k factor.
        String[] layerValues = new String[]{
                getString(R.string.pcb_external_layer),
                getString(R.string.pcb_internal_layer)
        };
        ArrayAdapter<String> layerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, layerValues);
        layerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layerSpinner.setAdapter(layerAdapter);
        layerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Restores the saved inputs and spinner positions bound in initInputs.
        loadPreferences();
        // flags = 100 000 = 32
        if ((FeatureFlags.getInstance().getFlags() & 32) > 0) {
            setThicknessFromIndex(thicknessSpinner.getSelectedItemPosition());
            updateResults();
        }

        initAds(savedInstanceState);
    }
}
