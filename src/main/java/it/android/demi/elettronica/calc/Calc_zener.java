/*
 * Sizes the series resistor of a zener shunt regulator from the input voltage, zener voltage,
 * zener current and load current. It also computes the power in the resistor and in the zener, and
 * the nearest standard value from a chosen E series. Each tap opens SetValueDialog with the view
 * id as the request code. onActivityResult checks the returned value against range rules, stores
 * it and calls recalculate. recalculate derives either the zener current, when the resistor was
 * edited, or the resistor, for any other input, and then runs computePower and showResult. Output
 * voltage and zener voltage are copied into each other whenever either is set.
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
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

public class Calc_zener extends CalcActivity
        implements View.OnClickListener {

    /**
     * resistorInput holds the entered or computed resistor, and resistorResult holds its rounded
     * E-series counterpart, which has no view of its own. The two power fields get no click
     * listener and are written only by computePower.
     */
    private ValueField resistorInput, resistorResult, vIn, vZener, iZener, vOut, iOut,
            powerResistor, powerZener;
    private TextView resultText;
    /**
     * Kept in an IntHolder so that the preference binding and the spinner listener share one
     * mutable index.
     */
    private IntHolder seriesIndex = new IntHolder(0);
    private ESeries series;

    @Override
    protected void initInputs() {
        inputs = new ArrayList<>();
        inputs.add(new PrefBinding("zener_Vin", vIn, 8f));
        inputs.add(new PrefBinding("zener_Iout", iOut, .01f));
        inputs.add(new PrefBinding("zener_Vz", vZener, 5.1f));
        inputs.add(new PrefBinding("zener_Iz", iZener, .2f));
        inputs.add(new PrefBinding("zener_Serie", seriesIndex, 2));
    }

    /**
     * id tells which quantity the user fixed. For the resistor view, the zener current is what is
     * left of the resistor current after the load. Otherwise R = (Vin − Vout)/(Iz + Iout); with
     * Vin 8 V, Vout 5.1 V, Iz 0.2 A and Iout 0.01 A, R = 2.9/0.21 ≈ 13.81 Ω. Callers pass 0 to
     * force this second branch.
     */
    public void recalculate(int id) {
        if (id == R.id.calc_zener_display_R) {
            iZener.setValue((vIn.getValue() - vOut.getValue()) / resistorInput.getValue() -
                    iOut.getValue());
        } else {
            resistorInput.setValue((vIn.getValue() - vOut.getValue()) / (iZener.getValue() +
                    iOut.getValue()));
        }
        computePower();
        showResult();
    }

    /**
     * findNearest leaves its answer in series.nearestValue, so the read must follow the call, and
     * series must exist before the first call.
     */
    public void showResult() {
        series.findNearest(resistorInput.getValue());
        resistorResult.setValue(series.nearestValue);
        resultText.setText(getString(R.string.msg_selected_value) +
                "\n" + resistorResult.getDisplayText());
    }

    /**
     * Resistor power is R·(Iz + Iout)², since the whole current flows through it, and zener power
     * is Vz·Iz. With the values above that is 13.81·0.21² ≈ 0.609 W and 5.1·0.2 = 1.02 W.
     */
    public void computePower() {
        powerResistor.setValue(resistorInput.getValue() * Math.pow(iZener.getValue() +
                iOut.getValue(), 2));
        powerZener.setValue(vZener.getValue() * iZener.getValue());
    }

    @Override
    public void onActivityResult(int theCode, int resultCode, Intent data) {
        super.onActivityResult(theCode, resultCode, data);
        if (theCode == AppConstants.shareRequestCode) return;
        if (resultCode != RESULT_OK) return;
        double v = data.getDoubleExtra(getPackageName() + ".comp_value", 0.0d);
        int requestCode = mergeRequestCode(R.id.calc_zener_R, theCode);
        if (requestCode == R.id.calc_zener_display_R) {
            // Rejects a resistor so large that its current (Vin − Vout)/R would fall below the
            // load current, and keeps the old value. With Vin 8 V, Vout 5.1 V and Iout 0.01 A,
            // anything above 290 Ω is refused.
            if ((vIn.getValue() - vOut.getValue()) / v < iOut.getValue()) {
                showSnackbar(getString(R.string.msg_out_of_range));
            } else {
                resistorInput.setValue(v);
            }
        } else if (requestCode == R.id.calc_zener_Vin) {
            // Input must exceed output by at least 0.8 V. With Vout at 5.1 V, the lowest accepted
            // Vin is 5.9 V.
            if (v < 0.8f + vOut.getValue()) {
                showSnackbar(getString(R.string.msg_out_of_range_zener));
            } else {
                vIn.setValue(v);
            }
        } else if (requestCode == R.id.calc_zener_Vout) {
            if (vIn.getValue() < 0.8f + v) {
                showSnackbar(getString(R.string.msg_out_of_range));
            } else {
                vOut.setValue(v);
                // Vout and the zener voltage are the same quantity, so setting either one copies
                // the value into the other.
                vZener.setValue(vOut.getValue());
            }
        } else if (requestCode == R.id.calc_zener_Iout) {
            iOut.setValue(v);
        } else if (requestCode == R.id.calc_zener_Vz) {
            vZener.setValue(v);
            vOut.setValue(vZener.getValue());
        } else if (requestCode == R.id.calc_zener_Iz) {
            iZener.setValue(v);
        }
        // Runs even when a value was rejected, redrawing the results from the unchanged inputs.
        recalculate(requestCode);
    }

    @Override
    public void onClick(View ctl) {
        String pName = getPackageName();
        Intent i = new Intent(this, SetValueDialog.class);
        int id = ctl.getId();

        if (id == R.id.calc_zener_display_R) {
            resistorInput.fillIntent(i, pName);
        } else if (id == R.id.calc_zener_Vin) {
            vIn.fillIntent(i, pName);
        } else if (id == R.id.calc_zener_Vout) {
            vOut.fillIntent(i, pName);
        } else if (id == R.id.calc_zener_Iout) {
            iOut.fillIntent(i, pName);
        } else if (id == R.id.calc_zener_Vz) {
            vZener.fillIntent(i, pName);
        } else if (id == R.id.calc_zener_Iz) {
            iZener.fillIntent(i, pName);
        }
        // The clicked view's id is the request code that onActivityResult matches.
        startActivityForResult(i, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_zener);
        setTitle(R.string.menu_zener);
        resistorInput = new ValueField("R", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_zener_display_R), this);
        resistorResult = new ValueField("R", "\u2126", " = ", true, this, null, null);
        vIn = new ValueField("Vin", "V", "\n", false, this,
                (TextView) findViewById(R.id.calc_zener_Vin), this);
        vZener = new ValueField("V zener", "V", "\n", false, this,
                (TextView) findViewById(R.id.calc_zener_Vz), this);
        iZener = new ValueField("I zener", "A", "\n", false, this,
                (TextView) findViewById(R.id.calc_zener_Iz), this);
        vOut = new ValueField("Vout", "V", "\n", false, this,
                (TextView) findViewById(R.id.calc_zener_Vout), this);
        iOut = new ValueField("Iout", "A", "\n", true, this,
                (TextView) findViewById(R.id.calc_zener_Iout), this);
        powerResistor = new ValueField("P(R)", "W", " = ", false, this,
                (TextView) findViewById(R.id.calc_zener_power_R), null);
        powerZener = new ValueField("P(" + getString(R.string.zener) +
                ")", "W", " = ", false, this,
                (TextView) findViewById(R.id.calc_zener_power_Z), null);
        //make vZener non editable
        vZener.setEditable(false);
        resultText = (TextView) findViewById(R.id.calc_zener_results);

        //setup the spinner
        Spinner spinner = (Spinner) findViewById(R.id.calc_zener_series);
        // The series starts as E24. The saved index is applied later, either by the feature-flag
        // check or by the spinner listener.
        series = new ESeries(ESeries.SeriesType.E24);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                ESeries.seriesNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        loadPreferences();
        // vOut is not a saved input, so it is restored from the loaded zener voltage.
        vOut.setValue(vZener.getValue());
        spinner.setSelection(seriesIndex.value);
        // The saved series is applied here only when bit 0x20 of the feature flags is set.
        // Otherwise the first showResult rounds to E24.
        if ((FeatureFlags.getInstance().getFlags() & 0x20) > 0)
            series.selectSeries(seriesIndex.value);
        showResult();
        // The listener is attached after setSelection. Each selection stores the index for saving,
        // switches the series and recomputes with the resistor as the derived value.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View v, int pos, long id) {
                seriesIndex.value = pos;
                series.selectSeries(pos);
                recalculate(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A final pass so that the resistor, both powers and the rounded result reflect the loaded
        // inputs.
        recalculate(0);
        initAds(savedInstanceState);
    }
}
