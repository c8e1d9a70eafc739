/*
 * Computes the output of a two-resistor divider from R1, R2 and Vin. For a requested Vout, it
 * searches the selected E-series for the closest resistor pair. Edits of R1, R2 or Vin recompute
 * Vout at once. An accepted Vout, or a new spinner position, runs ComputeTask, which shows the
 * progress view, calls findBestPair off the UI thread and then writes bestR1 and bestR2 back and
 * recomputes Vout. The series index sits in an IntHolder registered in initInputs; onCreate
 * applies it to the spinner and to resistorSeries before the listener is attached.
 */
package it.android.demi.elettronica.calc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

/**
 * Resistor voltage divider: Vout = Vin·R2/(R1+R2). Entering Vout starts a background search for
 * the R1/R2 pair of the chosen E-series that comes closest to it; Vout then shows what that pair
 * gives.
 */
public class Calc_partitore extends CalcActivity implements View.OnClickListener {
    private ValueField r1, r2, vin, vout;
    /**
     * Index into ESeries.seriesNames; it is the spinner position, the argument of
     * resistorSeries.setSeries and the value the listener's guard compares against.
     */
    private IntHolder seriesIndex = new IntHolder(2);
    /**
     * Created as E24, then switched to the loaded index in onCreate. ComputeTask reads bestR1 and
     * bestR2 from it after findBestPair.
     */
    private ESeries resistorSeries;

    /**
     * Made visible in onPreExecute and hidden in onPostExecute, around each background search.
     */
    private View progressLayout;

    /**
     * With Vin = 12 and R1 = R2 = 10k, Vout is 6.
     */
    private void recalculate() {
        // Reads only R1, R2 and Vin; the Vout currently shown is never used and is always
        // overwritten.
        vout.setValue(vin.getValue() * r2.getValue() / (r1.getValue() + r2.getValue()));
    }

    @Override
    protected void initInputs() {
        inputs = new ArrayList<>();
        inputs.add(new PrefBinding("part_R1", r1, 10e3f));
        inputs.add(new PrefBinding("part_R2", r2, 10e3f));
        inputs.add(new PrefBinding("part_Vin", vin, 12f));
        // The series index is registered with the values, so loadPreferences also restores the
        // spinner position used in onCreate.
        inputs.add(new PrefBinding("part_Serie", seriesIndex, 2));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != AppConstants.shareRequestCode && resultCode == Activity.RESULT_OK) {
            double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0d);
            // The request code is the tapped view's id (see onClick), mapped back before matching.
            int eid = mergeRequestCode(R.id.voltdiv_r1, requestCode);
            if (eid == R.id.voltdiv_r1) {
                // Recalculation follows only when setValue returns true; the same holds for R2 and
                // Vin.
                if (r1.setValue(value))
                    recalculate();
            } else if (eid == R.id.voltdiv_r2) {
                if (r2.setValue(value))
                    recalculate();
            } else if (eid == R.id.voltdiv_vin) {
                if (vin.setValue(value))
                    recalculate();
            } else if (eid == R.id.voltdiv_vout) {
                // A divider only divides: Vout must stay below Vin.
                if (value >= vin.getValue()) {
                    showSnackbar(getString(R.string.must_be_greater, vin.getName(), vout.getName()));
                } else if (vout.setValue(value)) {
                    // Unlike the other fields, Vout does not call recalculate here. The search
                    // replaces R1 and R2, and Vout is then rewritten to what that pair gives.
                    startComputation();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SetValueDialog.class);
        String packageName = getPackageName();
        int requestId = v.getId();

        if (requestId == R.id.voltdiv_r1)
            r1.prepareIntent(intent, packageName);
        else if (requestId == R.id.voltdiv_r2)
            r2.prepareIntent(intent, packageName);
        else if (requestId == R.id.voltdiv_vin)
            vin.prepareIntent(intent, packageName);
        else if (requestId == R.id.voltdiv_vout)
            vout.prepareIntent(intent, packageName);

        // The view id doubles as the request code that onActivityResult matches on.
        startActivityForResult(intent, requestId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_partitore);
        setTitle(R.string.title_resistor_partition);

        r1 = new ValueField("R1", "\u2126", "\n", false, this, (TextView) findViewById(R.id.voltdiv_r1), this);
        r2 = new ValueField("R2", "\u2126", "\n", false, this, (TextView) findViewById(R.id.voltdiv_r2), this);
        vin = new ValueField("Vin", "V", "\n", false, this, (TextView) findViewById(R.id.voltdiv_vin), this);
        vout = new ValueField(getString(R.string.voltdiv_Vout), "V", "\n", false, this, (TextView) findViewById(R.id.voltdiv_vout), this);

        final Spinner seriesSpinner = findViewById(R.id.voltdiv_spinSerie);
        progressLayout = findViewById(R.id.voltdiv_progress);

        ArrayAdapter<String> seriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ESeries.seriesNames);
        seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seriesSpinner.setAdapter(seriesAdapter);

        resistorSeries = new ESeries(ESeries.SeriesType.E24);

        loadPreferences();

        // The selection is set before the listener exists; the listener's equality guard then
        // ignores the first selection callback.
        seriesSpinner.setSelection(seriesIndex.value);
        // Applied before the first recalculate and before any search, so resistorSeries matches
        // the spinner from the start.
        resistorSeries.setSeries(seriesIndex.value);
        recalculate();

        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                if (seriesIndex.value == position)
                    return;
                // Stored first, so a repeated callback for the same position returns early. The
                // search that follows re-solves for the Vout currently shown, which may already be
                // a value reached by an earlier pair.
                seriesIndex.value = position;
                resistorSeries.setSeries(position);
                Calc_partitore.this.startComputation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        initAds(savedInstanceState);
    }

    private void startComputation() {
        // Vin and Vout are passed as values read now, so later edits do not change this run.
        new ComputeTask().execute(vin.getValue(), vout.getValue());
    }

    @SuppressLint("StaticFieldLeak")
    private class ComputeTask extends AsyncTask<Double, Integer, Integer> {
        @Override
        protected Integer doInBackground(Double... values) {
            // Vout/Vin = R2/(R1+R2), so R1/R2 = Vin/Vout - 1. With Vin 12 and Vout 3 the ratio is
            // 3, e.g. R1 = 3k and R2 = 1k.
            resistorSeries.findBestPair(values[0] / values[1] - 1d);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground, so the fields and the progress view can
            // be written here.
            r1.setValue(resistorSeries.bestR1);
            r2.setValue(resistorSeries.bestR2);
            // Vout shows what the standard pair really gives.
            recalculate();
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

}
