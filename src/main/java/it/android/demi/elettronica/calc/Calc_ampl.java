/*
 * Sizes an op-amp amplifier in three topologies chosen by a spinner: typeIndex 0 uses Vout =
 * Vin·(R2/R1 + 1), 1 uses Vout = −Vin·R2/R1 and 2 uses Vout = Vin·R2/R1 on the input difference.
 * Editing R1, R2 or Vin recomputes Vout and gain directly. Editing Vout or gain works the other
 * way: an AsyncTask turns the target ratio into a resistor pair from the selected E series and
 * then recomputes. Each field is edited in a SetValueDialog launched with the field's view id as
 * request code, and its result returns through onActivityResult. A task still running across a
 * configuration change is handed to the new instance and reattached.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class Calc_ampl extends CalcActivity implements View.OnClickListener {
    private ValueField r1, r2, vin, vout, gain;
    /**
     * Mutable holders so the spinner positions can be bound as preferences; typeIndex selects the
     * topology in every formula and seriesIndex the E series.
     */
    private IntHolder typeIndex = new IntHolder(0), seriesIndex = new IntHolder(0);
    private ImageView circuitImage;
    private ESeries resistorSeries;

    /**
     * Holds the last task started, or the one retained from a previous instance;
     * onRetainCustomNonConfigurationInstance returns it while it is unfinished.
     */
    private Calc_ampl.ComputeTask computeTask;
    private FrameLayout progressLayout;

    /**
     * Switches the drawing and the Vin label, and sets the limits each topology allows for Vout
     * and gain. Non-inverting keeps both non-negative with gain at least 1, inverting allows only
     * values up to 0, and differential keeps both at or above 0. It ends with recalculate so the
     * outputs follow the new formula.
     */
    private void updateCircuit() {
        if (typeIndex.value == 0) {
            circuitImage.setImageResource(R.drawable.circuit_noninverting_amplifier);
            vin.setLabel("Vin");
            vout.setMinLimit(0f, true);
            vout.setMaxLimitEnabled(false);
            vout.setNegativeAllowed(false);
            gain.setMinLimit(1f, true);
            gain.setMaxLimitEnabled(false);
            gain.setNegativeAllowed(false);
        } else if (typeIndex.value == 1) {
            circuitImage.setImageResource(R.drawable.circuit_inverting_amplifier);
            vin.setLabel("Vin");
            vout.setMaxLimit(0f, true);
            vout.setMinLimitEnabled(false);
            vout.setNegativeAllowed(true);
            gain.setMaxLimit(0f, true);
            gain.setMinLimitEnabled(false);
            gain.setNegativeAllowed(true);
        } else if (typeIndex.value == 2) {
            circuitImage.setImageResource(R.drawable.circuit_differential_amplifier);
            vin.setLabel("Vin+ - Vin-");
            vout.setMinLimit(0f, true);
            vout.setMaxLimitEnabled(false);
            vout.setNegativeAllowed(false);
            gain.setMinLimit(0f, true);
            gain.setMaxLimitEnabled(false);
            gain.setNegativeAllowed(false);
        }
        recalculate();
    }

    /**
     * Gain is Vout over Vin, so it is negative in the inverting case.
     */
    private void updateGain() {
        gain.setValue(vout.getValue() / vin.getValue());
    }

    /**
     * Inverse of updateGain; it runs after a gain edit so the Vout passed to the task matches the
     * new gain.
     */
    private void updateVout() {
        vout.setValue(gain.getValue() * vin.getValue());
    }

    /**
     * With the defaults R1 = R2 = 1 kΩ and Vin = 5 V this gives Vout 10 V and gain 2 for type 0,
     * −5 V and −1 for type 1, and 5 V and 1 for type 2.
     */
    private void recalculate() {
        if (typeIndex.value == 0)
            vout.setValue(vin.getValue() * (r2.getValue() / r1.getValue() + 1d));
        else if (typeIndex.value == 1)
            vout.setValue(-(vin.getValue() * (r2.getValue() / r1.getValue())));
        else if (typeIndex.value == 2)
            vout.setValue(vin.getValue() * (r2.getValue() / r1.getValue()));

        // Gain is taken from the computed Vout rather than from the resistor ratio, so one
        // expression serves all three types.
        gain.setValue(vout.getValue() / vin.getValue());
    }

    @Override
    protected void initInputs() {
        // Defaults are 1 kΩ for both resistors, 5 V input, the first topology and series index 2.
        inputs = new ArrayList<>();
        inputs.add(new PrefBinding("amp_R1", r1, 1e3f));
        inputs.add(new PrefBinding("amp_R2", r2, 1e3f));
        inputs.add(new PrefBinding("amp_Vin", vin, 5f));
        inputs.add(new PrefBinding("amp_Tipo", typeIndex, 0));
        inputs.add(new PrefBinding("amp_Serie", seriesIndex, 2));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only an unfinished task is carried over; onCreate reattaches it to the new activity.
        if (computeTask != null && computeTask.getStatus() != AsyncTask.Status.FINISHED)
            return computeTask;
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != AppConstants.shareRequestCode && resultCode == Activity.RESULT_OK) {
            double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0d);
            // The merged value is matched against the same view ids that onClick sends as request
            // codes.
            int eid = mergeRequestCode(R.id.r1, requestCode);
            if (eid == R.id.r1) {
                // setValue reports whether the value was taken, and only then are Vout and gain
                // recomputed from the resistors.
                if (r1.setValue(value))
                    recalculate();
            } else if (eid == R.id.r2) {
                if (r2.setValue(value))
                    recalculate();
            } else if (eid == R.id.vin) {
                if (vin.setValue(value))
                    recalculate();
            } else if (eid == R.id.vout) {
                // For the non-inverting stage the gain is 1 + R2/R1, so a Vout not above Vin is
                // refused; for example, Vin 5 V with Vout 4 V only shows the error.
                if (value <= vin.getValue() && typeIndex.value == 0) {
                    showSnackbar(String.format(getString(R.string.error_vout), vout.getName(), vin.getName()));
                } else if (vout.setValue(value)) {
                    // The task reads the new Vout now, and the gain is updated at once while the
                    // resistor pair is searched in the background.
                    startComputation();
                    updateGain();
                }
            } else if (eid == R.id.gain) {
                if (gain.setValue(value)) {
                    // Vout must be updated before startComputation because the task receives Vin
                    // and Vout, not the gain.
                    updateVout();
                    startComputation();
                }
            }
        }
    }

    @Override
        public void onClick(View v) {
            Intent intent = new Intent(this, SetValueDialog.class);
            String packageName = getPackageName();
            // The view id doubles as request code so onActivityResult can tell which field the
            // dialog edited.
            int requestId = v.getId();

            if (requestId == R.id.r1)
                r1.prepareIntent(intent, packageName);
            else if (requestId == R.id.r2)
                r2.prepareIntent(intent, packageName);
            else if (requestId == R.id.vin)
                vin.prepareIntent(intent, packageName);
            else if (requestId == R.id.vout)
                vout.prepareIntent(intent, packageName);
            else if (requestId == R.id.gain)
                gain.prepareIntent(intent, packageName);

            startActivityForResult(intent, requestId);
        }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_ampl);
        setTitle(R.string.calc_title_ampl);

        r1 = new ValueField("R1", "\u2126", "\n", false, this, (TextView) findViewById(R.id.r1), this);
        r2 = new ValueField("R2", "\u2126", "\n", true, this, (TextView) findViewById(R.id.r2), this);
        vin = new ValueField("Vin", "V", "\n", false, this, (TextView) findViewById(R.id.vin), this);
        vout = new ValueField("Vout", "V", "\n", false, this, (TextView) findViewById(R.id.vout), this);
        gain = new ValueField(getString(R.string.gain), "", "\n", false, this, (TextView) findViewById(R.id.gain), this);

        final Spinner type = findViewById(R.id.selected_method);
        final Spinner seriesSpinner = findViewById(R.id.series);
        circuitImage = findViewById(R.id.image);

        //A FrameLayout top of whole layout for showing the progressbar...
        FrameLayout rootView = findViewById(android.R.id.content);
        // Falls back to the decor view's content frame when the direct lookup finds nothing.
        if (rootView == null)
            rootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

        // The progress bar is attached to the content root, and ComputeTask shows and hides it.
        getLayoutInflater().inflate(R.layout.progress_bar, rootView, true);
        progressLayout = findViewById(R.id.progressBar);

        String[] methods = getResources().getStringArray(R.array.ampli_types);
        ArrayAdapter<String> typeSetAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, methods);
        typeSetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(typeSetAdapter);


        ArrayAdapter<String> seriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ESeries.seriesNames);
        seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seriesSpinner.setAdapter(seriesAdapter);

        // Starts as E24 and is switched to the stored series index below.
        resistorSeries = new ESeries(ESeries.SeriesType.E24);

        // Index 2 is the same default that initInputs binds for amp_Serie.
        seriesIndex.value = 2;

        loadPreferences();

        type.setSelection(typeIndex.value);
        seriesSpinner.setSelection(seriesIndex.value);
        // updateCircuit also applies the limits and recalculates, so the restored values show
        // matching outputs.
        updateCircuit();
        resistorSeries.setSeries(seriesIndex.value);

        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The guard ignores callbacks that report the position already stored, such as one
                // for the selection restored above, so a search starts only after a real change.
                if (seriesIndex.value == position)
                    return;
                seriesIndex.value = position;
                resistorSeries.setSeries(position);
                // A new series changes the available resistor values, so the pair for the current
                // Vout is searched again.
                Calc_ampl.this.startComputation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (typeIndex.value == position)
                    return;
                typeIndex.value = position;
                // Changing topology keeps the resistors and recomputes Vout and gain from them.
                updateCircuit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A task retained by the previous instance is pointed at this one so its result reaches
        // the visible fields.
        if (getLastCustomNonConfigurationInstance() != null) {
            computeTask = (ComputeTask) getLastCustomNonConfigurationInstance();
            computeTask.attach(this);
        }

        initAds(savedInstanceState);
    }

    /**
     * Each call starts a new task and replaces the reference in computeTask; this method does not
     * cancel an earlier task.
     */
    private void startComputation() {
        computeTask = new ComputeTask(this);
        computeTask.execute(vin.getValue(), vout.getValue());
    }

    @SuppressLint("StaticFieldLeak")
    private class ComputeTask extends AsyncTask<Double, Integer, Integer> {
        private Calc_ampl activity;
        ComputeTask(Calc_ampl activity) {
            this.activity = activity;
        }

        void attach(Calc_ampl activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Double... values) {
            // R1/R2 ratio that gives the requested Vout/Vin
            double ratio = 0d;

            if (typeIndex.value == 0) {
                // unity gain: no resistor pair, handled in onPostExecute
                if (values[0].equals(values[1]))
                    return 1;
                // Gain G = 1 + R2/R1 gives R1/R2 = 1/(G − 1); Vin 5 V and Vout 10 V give G = 2 and
                // a ratio of 1.
                ratio = 1d / ((values[1] / values[0]) - 1d);
            } else if (typeIndex.value == 1)
                ratio = Math.abs(values[0] / values[1]);
            else if (typeIndex.value == 2)
                ratio = Math.abs(values[0] / values[1]);

            // findBestPair leaves its choice in bestR1 and bestR2, which onPostExecute reads on
            // the UI thread.
            resistorSeries.findBestPair(ratio);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // The creating instance's fields and the attached activity's fields are both set.
                // After a recreation these are different objects, and the attached one is
                // recalculated.
                r1.setValue(resistorSeries.bestR1);
                r2.setValue(resistorSeries.bestR2);
                activity.r1.setValue(resistorSeries.bestR1);
                activity.r2.setValue(resistorSeries.bestR2);
                activity.recalculate();
            } else if (result == 1) {
                // An infinite R1 with R2 at 0 makes 1 + R2/R1 equal 1; recalculate is not called
                // here, so Vout and gain keep their current values.
                r1.setValue(Double.POSITIVE_INFINITY);
                r2.setValue(0d);
                activity.r1.setValue(Double.POSITIVE_INFINITY);
                activity.r2.setValue(0d);
            }

            // This hides the progress view of the creating instance.
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

}
