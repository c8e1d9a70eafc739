package it.android.demi.elettronica.calc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fima.chartview.ChartView;
import com.fima.chartview.LinearSeries;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.adapter.VoltageAxisAdapter;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.IntHolder;
import it.android.demi.elettronica.utils.IntentUtil;

import java.util.ArrayList;

/**
 * Capacitor charge and discharge through a resistor, τ = RC. Charge: Vc = Vs(1 − e^(−t/τ));
 * discharge from Vs: Vc = Vs·e^(−t/τ). After an entry the user picks which of R, C, t, Vc to
 * solve; the chart shows Vc over five time constants.
 */
public class Calc_charge extends CalcActivity implements View.OnClickListener{

	private ValueField resistor, capacitor, supply, time, voltage, tau;
	private ChartView chartView;
	private Spinner modeSpinner;
	private TextView formula;

	private IntHolder chargeMode = new IntHolder(0);	//0 carica, 1 scarica

	/**
	 * Vc/Vs at t/τ = x: 1 − e^(−x) in charge, e^(−x) in discharge.
	 */
	private double fraction(double x){
		return chargeMode.value==0 ? 1 - Math.exp(-x) : Math.exp(-x);
	}

	/**
	 * t/τ at which Vc is reached: −ln(1 − Vc/Vs) in charge, −ln(Vc/Vs) in discharge. An entered
	 * Vc is below Vs (onActivityResult refuses more), so the logarithm is finite.
	 */
	private double timeConstants(){
		double k = voltage.getValue()/supply.getValue();
		return chargeMode.value==0 ? -Math.log(1 - k) : -Math.log(k);
	}

	private void redrawChart(){
		LinearSeries curve = new LinearSeries();
		curve.setLineColor(ContextCompat.getColor(this, R.color.primary));
		curve.setLineWidth(IntentUtil.dpToPx(this, 2));
		boolean IS_DARK_THEME = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)==Configuration.UI_MODE_NIGHT_YES;
		if (IS_DARK_THEME)
			chartView.setGridLineColor(0xff616161);

		// 0 ... 5τ (or up to t, if later), 100 steps
		double t_max = Math.max(5*tau.getValue(), time.getValue());
		for (int i = 0; i<=100; i++){
			double t = t_max*i/100;
			curve.addPoint(new LinearSeries.LinearPoint(t, supply.getValue()*fraction(t/tau.getValue())));
		}
		chartView.clearSeries();
		chartView.addSeries(curve);
		chartView.setLeftLabelAdapter(new VoltageAxisAdapter(this, VoltageAxisAdapter.Orientation.VERTICAL));
		chartView.setBottomLabelAdapter(new VoltageAxisAdapter(this, VoltageAxisAdapter.Orientation.HORIZONTAL));
	}

	/**
	 * Offers the unknowns to solve for, all but the value just entered.
	 */
	private void showValuePicker(int excludedId){
		final ArrayList<CharSequence> labels_out = new ArrayList<CharSequence>();
		if (excludedId!=R.id.charge_R)
			labels_out.add(resistor.getLabel());
		if (excludedId!=R.id.charge_C)
			labels_out.add(capacitor.getLabel());
		if (excludedId!=R.id.charge_t)
			labels_out.add(time.getLabel());
		if (excludedId!=R.id.charge_Vc)
			labels_out.add(voltage.getLabel());
		final CharSequence[] labels = labels_out.toArray(new CharSequence[0]);
		// The dialog cannot be cancelled, so one value is always recomputed after an input.
		new AlertDialog.Builder(this).setTitle(R.string.choose_to_compute).setCancelable(false)
				.setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is matched by label, so every label must be different.
				if (labels[which].equals(voltage.getLabel())){
					solveVoltage();
				}else if(labels[which].equals(time.getLabel())){
					time.setValue(tau.getValue()*timeConstants());
				}else if(labels[which].equals(resistor.getLabel())){
					// R = t/(C·t/τ)
					resistor.setValue(time.getValue()/(capacitor.getValue()*timeConstants()));
				}else if(labels[which].equals(capacitor.getLabel())){
					capacitor.setValue(time.getValue()/(resistor.getValue()*timeConstants()));
				}
				updateResults();
			}
		}).show();
	}

	private void solveVoltage(){
		voltage.setValue(supply.getValue()*fraction(time.getValue()/(resistor.getValue()*capacitor.getValue())));
	}

	/**
	 * τ, the formula shown and the chart.
	 */
	private void updateResults(){
		tau.setValue(resistor.getValue()*capacitor.getValue());
		formula.setText(chargeMode.value==0 ? R.string.charge_formula_charge : R.string.charge_formula_discharge);
		redrawChart();
	}

	@Override
	protected void initInputs(){
		// Defaults are 1 kΩ, 100 µF, 5 V, t = 0.1 s (one τ) and charge.
		inputs = new ArrayList<PrefBinding>();
		inputs.add(new PrefBinding("charge_R", resistor, 1000f));
		inputs.add(new PrefBinding("charge_C", capacitor, 0.0001f));
		inputs.add(new PrefBinding("charge_Vs", supply, 5f));
		inputs.add(new PrefBinding("charge_t", time, 0.1f));
		inputs.add(new PrefBinding("charge_Tipo", chargeMode, 0));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==AppConstants.shareRequestCode||resultCode!=RESULT_OK)
			return;

		double value = data.getDoubleExtra(getPackageName()+".comp_value", 0);

		int id = mergeRequestCode(R.id.charge_R,requestCode);

		if (id ==R.id.charge_R){
			resistor.setValue(value);
		}else if(id ==R.id.charge_C){
			capacitor.setValue(value);
		}else if(id ==R.id.charge_t){
			time.setValue(value);
		}else if(id ==R.id.charge_Vc){
			// Vc only tends to Vs: no time reaches Vs or more.
			if (value>=supply.getValue()){
				showSnackbar(getString(R.string.must_be_greater, supply.getLabel(), voltage.getLabel()));
				return;
			}
			voltage.setValue(value);
		}else if(id ==R.id.charge_Vs){
			// Vc follows the supply at the same t, so no choice is asked.
			supply.setValue(value);
			solveVoltage();
			updateResults();
			return;
		}
		updateResults();

		// Once a value is entered, the user is asked which other value to recompute.
		showValuePicker(id);
	}

	@Override
	public void onClick(View v) {
		String packageName = getPackageName();
		Intent i = new Intent(this, SetValueDialog.class);
		int id = v.getId();
		if (id==R.id.charge_R){
			resistor.fillIntent(i, packageName);
		}else if (id==R.id.charge_C){
			capacitor.fillIntent(i, packageName);
		}else if (id==R.id.charge_Vs){
			supply.fillIntent(i, packageName);
		}else if (id==R.id.charge_t){
			time.fillIntent(i, packageName);
		}else if (id==R.id.charge_Vc){
			voltage.fillIntent(i, packageName);
		}
		// The view id serves as the request code and is mapped back to the field in
		// onActivityResult.
		startActivityForResult(i, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_charge);

		setTitle(R.string.title_charge);
		resistor = new ValueField("R", "\u2126", "\n", false, this, (TextView)findViewById(R.id.charge_R), this);
		capacitor = new ValueField("C", "F", "\n", false, this, (TextView)findViewById(R.id.charge_C), this);
		supply = new ValueField("Vs", "V", "\n", false, this, (TextView)findViewById(R.id.charge_Vs), this);
		time = new ValueField("t", "s", "\n", false, this, (TextView)findViewById(R.id.charge_t), this);
		voltage = new ValueField("Vc", "V", "\n", false, this, (TextView)findViewById(R.id.charge_Vc), this);
		tau = new ValueField("\u03c4 = R\u00b7C", "s", "\n", false, this, (TextView)findViewById(R.id.charge_tau), null);
		chartView = (ChartView) findViewById(R.id.charge_chart);
		formula = (TextView) findViewById(R.id.charge_formula);

		modeSpinner = (Spinner)findViewById(R.id.charge_spinMode);
		String[] spinnerArray =  getResources().getStringArray(R.array.charge_modes);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(spinnerArrayAdapter);

		// The stored mode is loaded before the spinner is set, so the spinner shows it; Vc is not
		// stored but follows from the rest.
		loadPreferences();
		modeSpinner.setSelection(chargeMode.value);
		solveVoltage();
		updateResults();

		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
				// The first callback reports the restored selection and changes nothing.
				if (chargeMode.value == pos)
					return;
				chargeMode.value = pos;
				solveVoltage();
				updateResults();
			}
			@Override
			public void onNothingSelected(AdapterView<?> av) { }
		});

		initAds(savedInstanceState);
	}

}
