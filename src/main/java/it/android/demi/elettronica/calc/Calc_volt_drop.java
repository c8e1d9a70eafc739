/*
 * Computes the voltage drop of a two-wire run. Four numeric inputs are edited through
 * SetValueDialog and a spinner picks the conductor material; updateResults then recomputes
 * resistance, drop, percentage and load voltage from them. A click on an input starts the dialog
 * with the view id as request code, and onActivityResult writes the returned number into the
 * matching field and recomputes. The spinner recomputes on selection, and onCreate restores the
 * stored inputs through loadPreferences before the first computation. Only the inputs and the
 * material position are bound to preferences; the results are always derived.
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

import java.util.ArrayList;

/**
 * Turns supply voltage, current, one-way wire length, conductor cross-section and material into
 * the resistance of the wire out and back, the voltage drop along it, the drop as a percentage
 * of the supply and the voltage left at the load.
 */
public class Calc_volt_drop extends CalcActivity implements View.OnClickListener
{
    /**
     * Resistivity at 20 °C in Ω·m, in the order of the material spinner: copper (annealed,
     * 1/58 Ω·mm²/m) and aluminium.
     */
    private static final double[] RESISTIVITY = {1.72e-8, 2.82e-8};

    /**
     * The four inputs below are edited by dialog and stored in preferences; the four results after
     * them are written only by updateResults.
     */
    private ValueField supplyField;
    private ValueField currentField;
    private ValueField lengthField;
    private ValueField sectionField;
    private ValueField resistanceField;
    private ValueField dropField;
    private ValueField percentField;
    private ValueField loadField;
    private Spinner materialSpinner;

    /**
     * Keeps no state of its own and rereads every input on each call; the drop reads the
     * resistance just written, and percent and load read the drop, so the order of the setValue
     * calls matters.
     */
    private void updateResults()
    {
        // The spinner position indexes RESISTIVITY directly, so the spinner must hold exactly the
        // two entries built in onCreate, in the same order.
        double resistivity = RESISTIVITY[materialSpinner.getSelectedItemPosition()];

        // R = ρ·2L/A: the current goes out and comes back, so the wire is twice the length. The
        // section is in mm², 1e-6 m². Example: copper, 5 m, 2.5 mm² gives 1.72e-8·10/2.5e-6 =
        // 0.0688 Ω.
        resistanceField.setValue(resistivity * 2 * lengthField.getValue() / (sectionField.getValue() * 1e-6));

        // Example: 10 A over 0.0688 Ω drops 0.688 V, 5.73% of 12 V, leaving 11.31 V.
        dropField.setValue(resistanceField.getValue() * currentField.getValue());
        // This is a percentage of the supply, not of the load voltage; it is still written when
        // the drop exceeds the supply, giving more than 100%.
        percentField.setValue(dropField.getValue() / supplyField.getValue() * 100);
        loadField.setValue(supplyField.getValue() - dropField.getValue());
    }

    @Override
    protected void initInputs()
    {
        // The bindings hold the field and spinner objects, so this must run only after onCreate
        // has assigned them. The defaults of 12 V, 10 A, 5 m and 2.5 mm² with copper are the case
        // traced in updateResults.
        inputs = new ArrayList<>();
        inputs.add(new PrefBinding("vdrop_Vs", supplyField, 12f));
        inputs.add(new PrefBinding("vdrop_I", currentField, 10f));
        inputs.add(new PrefBinding("vdrop_Lung", lengthField, 5f));
        inputs.add(new PrefBinding("vdrop_Sez", sectionField, 2.5f));
        // The material is stored as a spinner position, so 0 restores copper, and reordering the
        // spinner entries would change what stored values mean.
        inputs.add(new PrefBinding("vdrop_spinMat", materialSpinner, 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass sees every result, including the share request, before this method
        // filters.
        super.onActivityResult(requestCode, resultCode, data);
        // Requests with this code are left to the superclass. A cancelled dialog changes nothing.
        if ((requestCode == AppConstants.shareRequestCode) || (resultCode != RESULT_OK)) {
            return;
        }

        // The key is the one SetValueDialog writes on OK; the 0.0 default applies only if the
        // extra is absent.
        double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0.0d);
        // The request code goes through mergeRequestCode, with the first input's id, before it is
        // matched against the four view ids.
        requestCode = mergeRequestCode(R.id.vdrop_tvVs, requestCode);
        if (requestCode == R.id.vdrop_tvVs) {
            supplyField.setValue(value);
        } else if (requestCode == R.id.vdrop_tvI) {
            currentField.setValue(value);
        } else if (requestCode == R.id.vdrop_tvL) {
            lengthField.setValue(value);
        } else if (requestCode == R.id.vdrop_tvA) {
            sectionField.setValue(value);
        }

        // Recomputes even when the code matched no input, in which case the inputs are unchanged.
        updateResults();
    }

    @Override
    public void onClick(View v)
    {
        // The intent is filled from the clicked field, so SetValueDialog rebuilds that field from
        // the extras and checks the new number against it.
        String packageName = getPackageName();
        Intent i = new Intent(this, SetValueDialog.class);
        int id = v.getId();
        if (id == R.id.vdrop_tvVs) {
            supplyField.fillIntent(i, packageName);
        } else if (id == R.id.vdrop_tvI) {
            currentField.fillIntent(i, packageName);
        } else if (id == R.id.vdrop_tvL) {
            lengthField.fillIntent(i, packageName);
        } else if (id == R.id.vdrop_tvA) {
            sectionField.fillIntent(i, packageName);
        }
        // The clicked view id is the request code, which onActivityResult maps back to its field.
        startActivityForResult(i, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.calc_volt_drop);
        setTitle(R.string.title_volt_drop);

        // Inputs calcolatrice (the layout carries the labels)
        supplyField = new ValueField(getString(R.string.vdrop_supply), "V", "", false, this, (TextView) findViewById(R.id.vdrop_tvVs), this, false);
        currentField = new ValueField(getString(R.string.vdrop_current), "A", "", false, this, (TextView) findViewById(R.id.vdrop_tvI), this, false);
        lengthField = new ValueField(getString(R.string.vdrop_length), "m", "", false, this, (TextView) findViewById(R.id.vdrop_tvL), this, false);
        // mm² with no SI prefix: a prefix would scale the mm, not the mm².
        sectionField = new ValueField(getString(R.string.vdrop_section), "mm\u00b2", "", false, this, (TextView) findViewById(R.id.vdrop_tvA), this, false);
        sectionField.setUsePrefix(false);

        // Risultati calcolatrice: no click listener
        resistanceField = new ValueField("", "\u2126", "", true, this, (TextView) findViewById(R.id.vdrop_tvR), null);
        dropField = new ValueField("", "V", "", true, this, (TextView) findViewById(R.id.vdrop_tvDrop), null);
        percentField = new ValueField("", "%", "", true, this, (TextView) findViewById(R.id.vdrop_tvPerc), null);
        // A percentage with an SI prefix would read as m% or k%, so it is shown as a plain number.
        percentField.setUsePrefix(false);
        // Negative when the wire would drop more than the supply gives.
        loadField = new ValueField("", "V", "", true, this, (TextView) findViewById(R.id.vdrop_tvLoad), null);
        loadField.setNegativeAllowed(true);
        resistanceField.setDecimals(2);
        dropField.setDecimals(2);
        percentField.setDecimals(2);
        loadField.setDecimals(2);

        materialSpinner = (Spinner) findViewById(R.id.vdrop_spinMat);
        // Entry order must match RESISTIVITY.
        String[] materials = new String[]{
                getString(R.string.vdrop_copper),
                getString(R.string.vdrop_aluminium)
        };
        // These are the platform's stock layouts for the closed spinner and for its open list.
        ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, materials);
        materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        materialSpinner.setAdapter(materialAdapter);
        materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A material change alters only the resistivity, so the whole result set is
                // recomputed from the unchanged inputs.
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Restores the stored inputs and material before the first computation, so the first
        // results shown match them.
        loadPreferences();
        updateResults();

        initAds(savedInstanceState);
    }
}
