/*
 * Solves a component's steady-state thermal balance Tj = Ta + Pd·Rth(j-a) for whichever of the
 * four quantities the user picks after editing another. With the checkbox on, Rth(j-a) is instead
 * the sum of the junction-case, case-heatsink and heatsink-ambient resistances. In that mode
 * recalcTemperatures walks up that chain from ambient, through heatsink and case, to junction.
 * Edits go from onClick to SetValueDialog and come back through onActivityResult. Editing Pd, Ta,
 * Tj or Rth(j-a) opens a solve-for dialog, while editing one of the three chain resistances
 * recomputes the chain directly. The checkbox state is shared through its listener, so setChecked
 * calls elsewhere also re-run updateEnabledState.
 */
package it.android.demi.elettronica.calc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;

import java.util.ArrayList;

public class Calc_dissipaz
extends CalcActivity implements View.OnClickListener {
	
	/**
	 * Temperatures are in °C, power in W and thermal resistances in °C/W.
	 */
	private ValueField power, ambientTemp, junctionTemp;
	/**
	 * heatsinkTemp and caseTemp are outputs only; they get values solely from recalcTemperatures.
	 */
	private ValueField heatsinkTemp, caseTemp, rthCaseHeatsink,
		rthHeatsinkAmbient, rthJunctionAmbient, rthJunctionCase;
	/**
	 * When checked, Rth(j-a) is derived from the three-part chain; when unchecked, Rth(j-a) is an
	 * independent input.
	 */
	private CheckBox enableAllCheckBox;
	
	/**
	 * Runs on every toggle of the checkbox and after any chain resistance changes. Checked mode
	 * rebuilds Rth(j-a) and all temperatures from the chain. Unchecked mode keeps the current
	 * Rth(j-a) and only recomputes Tj.
	 */
	private void updateEnabledState() {
		if (enableAllCheckBox.isChecked()) {
			// Enable the heatsink fields
			heatsinkTemp.setEnabled(true);
			caseTemp.setEnabled(true);
			rthHeatsinkAmbient.setEnabled(true);
			rthCaseHeatsink.setEnabled(true);
			rthJunctionCase.setEnabled(true);
			// Calculate the values
			recalcTemperatures();
		} else {
			// Disable the heatsink fields
			heatsinkTemp.setEnabled(false);
			caseTemp.setEnabled(false);
			rthHeatsinkAmbient.setEnabled(false);
			rthCaseHeatsink.setEnabled(false);
			rthJunctionCase.setEnabled(false);
			// Junction temperature must be recalculated.
			solveJunctionTemp();
		}
	}
	
	/**
	 * Rearranged balance: Pd = (Tj − Ta) / Rth(j-a).
	 */
	private void solvePower() {
		power.setValue((junctionTemp.getValue() - ambientTemp.getValue())
				 / rthJunctionAmbient.getValue());
	}

	private void solveRthJunctionAmbient() {
		// Unchecking the box fires its listener, which recomputes Tj from this new Rth(j-a), so
		// the chain stops overriding a value that was just solved.
		rthJunctionAmbient.setValue((junctionTemp.getValue() - ambientTemp.getValue())
				 / power.getValue());
		// Force disabling extra heatsink fields
		enableAllCheckBox.setChecked(false);
	}

	private void solveAmbientTemp() {
		// In checked mode the chain then replaces Rth(j-a), Th, Tc and Tj using the new Ta.
		ambientTemp.setValue(junctionTemp.getValue() - power.getValue() * rthJunctionAmbient.getValue());
		if (enableAllCheckBox.isChecked()) recalcTemperatures();
	}

	private void solveJunctionTemp() {
		junctionTemp.setValue(ambientTemp.getValue() + power.getValue() * rthJunctionAmbient.getValue());
	}
	
	/**
	 * Offers the three balance quantities other than the one just edited, identified by id.
	 * Picking one re-solves it from the other three.
	 */
	private void showSolveForDialog(final int id) {
		ArrayList<CharSequence> itemsArray = new ArrayList<CharSequence>();
		if (id != R.id.dissip_Tj) itemsArray.add(junctionTemp.getLabel());
		if (id != R.id.dissip_Ta) itemsArray.add(ambientTemp.getLabel());
		if (id != R.id.dissip_Pd) itemsArray.add(power.getLabel());
		if (id != R.id.dissip_Rja) itemsArray.add(rthJunctionAmbient.getLabel());
		// Convert the ArrayList to simple array
		final CharSequence[] item = itemsArray.toArray(new CharSequence[0]);
		// The dialog cannot be cancelled, so the balance is always restored after an edit.
		new AlertDialog.Builder(this)
		.setTitle(R.string.solve_for)
		.setCancelable(false)
		.setItems(item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The choice is matched by label text rather than by position, because the list
				// drops whichever item was edited.
				if (item[which].equals(power.getLabel())) {
					solvePower();
				} else if (item[which].equals(rthJunctionAmbient.getLabel())) {
					solveRthJunctionAmbient();
				} else if (item[which].equals(ambientTemp.getLabel())) {
					solveAmbientTemp();
				} else if (item[which].equals(junctionTemp.getLabel())) {
					solveJunctionTemp();
				}
				// In checked mode the chain runs last, so Rth(j-a) and Tj end up derived from the
				// three resistances whatever was solved.
				if (enableAllCheckBox.isChecked()) recalcTemperatures();
			}
		})
		.show();
	}
	
	/**
	 * Order matters: each temperature builds on the previous one. With the defaults Pd = 2, Ta =
	 * 35, Rjc = 20, Rch = 1 and Rha = 15, this gives Rja = 36, Th = 35 + 30 = 65, Tc = 65 + 2 = 67
	 * and Tj = 67 + 40 = 107.
	 */
	private void recalcTemperatures() {
		rthJunctionAmbient.setValue(rthJunctionCase.getValue()
				+ rthCaseHeatsink.getValue()
				+ rthHeatsinkAmbient.getValue());
		heatsinkTemp.setValue(ambientTemp.getValue()
				+ power.getValue() * rthHeatsinkAmbient.getValue());
		caseTemp.setValue(heatsinkTemp.getValue()
				+ power.getValue() * rthCaseHeatsink.getValue());
		junctionTemp.setValue(caseTemp.getValue()
				+ power.getValue() * rthJunctionCase.getValue());
	}

	@Override
	protected void initInputs() {
		inputs = new ArrayList<PrefBinding>();
		// Tc and Th are bound as well, so their last computed values are kept with the inputs. Tj
		// has no binding and comes from the solvers.
		inputs.add(new PrefBinding("dissip_Pd", power, 2f));
		inputs.add(new PrefBinding("dissip_Ta", ambientTemp, 35f));
		inputs.add(new PrefBinding("dissip_Tc", caseTemp, 35f));
		inputs.add(new PrefBinding("dissip_Th", heatsinkTemp, 35f));
		inputs.add(new PrefBinding("dissip_Rja", rthJunctionAmbient, 30f));
		inputs.add(new PrefBinding("dissip_Rjc", rthJunctionCase, 20f));
		inputs.add(new PrefBinding("dissip_Rch", rthCaseHeatsink, 1f));
		inputs.add(new PrefBinding("dissip_Rha", rthHeatsinkAmbient, 15f));
		// The checkbox is bound with a boolean default, so the chain mode is on unless a stored
		// value says otherwise.
		inputs.add(new PrefBinding("dissip_ChkEnableAll", enableAllCheckBox, true));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share requests and non-OK results return before the extra is read.
		if (requestCode == AppConstants.shareRequestCode) return;
		if (resultCode != RESULT_OK) return;
		double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0);
		requestCode = mergeRequestCode(R.id.dissip_Pd, requestCode);
		if (requestCode == R.id.dissip_Pd) {
			power.setValue(value);
			// Pd, Ta and Tj edits leave the choice of which quantity to re-solve to the user.
			showSolveForDialog(requestCode);
		} else if (requestCode == R.id.dissip_Ta) {
			ambientTemp.setValue(value);
			showSolveForDialog(requestCode);
		} else if (requestCode == R.id.dissip_Tj) {
			junctionTemp.setValue(value);
			showSolveForDialog(requestCode);
		} else if (requestCode == R.id.dissip_Rja) {
			// The box is unchecked before the dialog appears, so the chain cannot replace the
			// value just entered. If it was checked, its listener also runs updateEnabledState and
			// recomputes Tj first.
			rthJunctionAmbient.setValue(value);
			// Force disabling extra heatsink fields
			enableAllCheckBox.setChecked(false);
			showSolveForDialog(requestCode);
		} else if (requestCode == R.id.dissip_Rjc) {
			// A chain resistance edit bypasses the dialog; updateEnabledState either rebuilds the
			// chain or just recomputes Tj.
			rthJunctionCase.setValue(value);
			updateEnabledState();
		} else if (requestCode == R.id.dissip_Rch) {
			rthCaseHeatsink.setValue(value);
			updateEnabledState();
		} else if (requestCode == R.id.dissip_Rha) {
			rthHeatsinkAmbient.setValue(value);
			updateEnabledState();
		}
	}
	
	public void onClick(View v) {
		String packageName = getPackageName();
		Intent i = new Intent(this, SetValueDialog.class);
		// The view id serves as the request code that onActivityResult later matches.
		int requestCode = v.getId();
		if (requestCode == R.id.dissip_Pd) {
			power.fillIntent(i, packageName);
		} else if (requestCode == R.id.dissip_Ta) {
			ambientTemp.fillIntent(i, packageName);
		} else if (requestCode == R.id.dissip_Tj) {
			junctionTemp.fillIntent(i, packageName);
		} else if (requestCode == R.id.dissip_Rja) {
			rthJunctionAmbient.fillIntent(i, packageName);
		} else if (requestCode == R.id.dissip_Rjc) {
			rthJunctionCase.fillIntent(i, packageName);
		} else if (requestCode == R.id.dissip_Rch) {
			rthCaseHeatsink.fillIntent(i, packageName);
		} else if (requestCode == R.id.dissip_Rha) {
			rthHeatsinkAmbient.fillIntent(i, packageName);
		}
		startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_dissipaz);
        setTitle(R.string.tool_dissip);
        
        // Setup header fields
        power = new ValueField(getResources().getString(R.string.power),
        		"W", "\n", false, this,
        		(TextView) findViewById(R.id.dissip_Pd), this);
        
        ambientTemp = new ValueField(getResources().getString(R.string.calc_av_Ta),
        		"\u00b0C", "\n", true, this,
        		(TextView) findViewById(R.id.dissip_Ta), this);
        
        junctionTemp = new ValueField(getResources().getString(R.string.calc_dissip_junction_temperature),
        		"\u00b0C", "\n", false, this,
        		(TextView) findViewById(R.id.dissip_Tj), this);
        
        // Heatsink and case temperatures get no click listener and are made non-editable below,
        // since recalcTemperatures derives them.
        heatsinkTemp = new ValueField(getResources().getString(R.string.calc_dissip_heatsink_temperature),
        		"\u00b0C", "\n", true, this,
        		(TextView) findViewById(R.id.dissip_Th), null);
        
        caseTemp = new ValueField(getResources().getString(R.string.calc_dissip_case_temperature),
        		"\u00b0C", "\n", true, this,
        		(TextView) findViewById(R.id.dissip_Tc), null);
        
        // Setup thermal resistors
        rthJunctionAmbient = new ValueField("Rth (j-a)",
        		"\u00b0C/W", "\n", false, this,
        		(TextView) findViewById(R.id.dissip_Rja), this);
        
        rthJunctionCase = new ValueField("Rth (j-c)",
        		"\u00b0C/W", "\n", false, this,
        		(TextView) findViewById(R.id.dissip_Rjc), this);
        
        rthCaseHeatsink = new ValueField("Rth (c-h)",
        		"\u00b0C/W", "\n", true, this,
        		(TextView) findViewById(R.id.dissip_Rch), this);
        
        rthHeatsinkAmbient = new ValueField("Rth (h-a)",
        		"\u00b0C/W", "\n", false, this,
        		(TextView) findViewById(R.id.dissip_Rha), this);
        
        // Ambient temperature may be negative, unlike the other fields.
        ambientTemp.setAllowNegative(true);
        ambientTemp.setUsePrefix(false);
        
        // Init/setup available controls/get references
        enableAllCheckBox = (CheckBox) findViewById(R.id.valChkEnableExtraThermalResistors);
        
        heatsinkTemp.setEditable(false);
        caseTemp.setEditable(false);
        
        // The listener is attached only after loadPreferences, so setting the check state while
        // loading cannot trigger it; updateEnabledState is called once here by hand instead.
        loadPreferences();
        updateEnabledState();
        
        enableAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateEnabledState();
			}
		});
        
        initAds(savedInstanceState);
    }

}
