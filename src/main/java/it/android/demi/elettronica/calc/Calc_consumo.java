/*
 * Estimates a battery-powered device's average current and battery life from a repeating cycle of
 * idle, standby and normal phases. Each input field opens SetValueDialog through onClick, and
 * onActivityResult writes the returned value back into the matching field. Every change then runs
 * updateResults, which computes the time-weighted average current. It also divides the battery
 * capacity by that current to get a life in hours. formatDuration splits those hours into years,
 * days, hours, minutes and seconds for a second text view.
 */
package it.android.demi.elettronica.calc;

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

public class Calc_consumo
extends CalcActivity implements View.OnClickListener {

	/**
	 * Each phase has a current in amperes and a time in seconds; the three times together make one
	 * cycle.
	 */
	private ValueField idleCurrent, standbyCurrent, normalCurrent;
	private ValueField idleTime, standbyTime, normalTime;
	
	/**
	 * batteryLife has no view of its own; updateResults copies its formatted value into
	 * batteryLifeView and its breakdown into batteryLifeDurationView.
	 */
	private ValueField batteryLife, batteryCapacity, averageCurrent;
	private TextView batteryLifeView, batteryLifeDurationView;
	
	@Override
	protected void initInputs() {
		inputs = new ArrayList<PrefBinding>();
		// Each binding pairs a preference key with a field and a default: 58 s idle at 10 µA, no
		// standby, 2 s at 10 mA, and a 0.25 Ah battery.
		inputs.add(new PrefBinding("CONS_Tidle", idleTime, 58.0f));
		inputs.add(new PrefBinding("CONS_Tstby", standbyTime, 0.0f));
		inputs.add(new PrefBinding("CONS_Tnormal", normalTime, 2.0f));
		inputs.add(new PrefBinding("CONS_Iidle", idleCurrent, 1e-5f));
		inputs.add(new PrefBinding("CONS_Istby", standbyCurrent, 0.0f));
		inputs.add(new PrefBinding("CONS_Inormal", normalCurrent, 0.01f));
		inputs.add(new PrefBinding("CONS_Batt", batteryCapacity, 0.25f));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share request code and any result other than OK stop here, before data is read, so
		// no field changes.
		if (requestCode == AppConstants.shareRequestCode) return;
		if (resultCode != RESULT_OK) return;
		double value = data.getDoubleExtra(getPackageName() + ".comp_value", 0);
		// The request code is the clicked view's id set in onClick, passed through
		// mergeRequestCode before it is matched against the field ids.
		requestCode = mergeRequestCode(R.id.valA, requestCode);
		if (requestCode == R.id.valA) {
			// For idle and standby, a zero current also zeroes that phase's time, and a zero time
			// zeroes its current, so an unused phase drops out of the total duration; normal
			// current and time are not coupled this way.
			idleCurrent.setValue(value);
			if (value == 0) idleTime.setValue(0.0);
		} else if (requestCode == R.id.valC) {
			standbyCurrent.setValue(value);
			if (value == 0) standbyTime.setValue(0.0);
		} else if (requestCode == R.id.valE) {
			normalCurrent.setValue(value);
		} else if (requestCode == R.id.valB) {
			idleTime.setValue(value);
			if (value == 0) idleCurrent.setValue(0.0);
		} else if (requestCode == R.id.valD) {
			standbyTime.setValue(value);
			if (value == 0) standbyCurrent.setValue(0.0);
		} else if (requestCode == R.id.valF) {
			normalTime.setValue(value);
		} else if (requestCode == R.id.valG) {
			batteryCapacity.setValue(value);
		}
		// Every accepted result reaches this recomputation, even one whose code matched no field.
		updateResults();
	}

	public void onClick(View v) {
		String packageName = getPackageName();
		Intent i = new Intent(this, SetValueDialog.class);
		// The view id doubles as the request code, so onActivityResult can tell which field the
		// dialog edited.
		int requestCode = v.getId();
		if (requestCode == R.id.valA) {
			idleCurrent.fillIntent(i, packageName);
		} else if (requestCode == R.id.valC) {
			standbyCurrent.fillIntent(i, packageName);
		} else if (requestCode == R.id.valE) {
			normalCurrent.fillIntent(i, packageName);
		} else if (requestCode == R.id.valB) {
			idleTime.fillIntent(i, packageName);
		} else if (requestCode == R.id.valD) {
			standbyTime.fillIntent(i, packageName);
		} else if (requestCode == R.id.valF) {
			normalTime.fillIntent(i, packageName);
		} else if (requestCode == R.id.valG) {
			batteryCapacity.fillIntent(i, packageName);
		}
		startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_consumo);
		setTitle(R.string.tool_consumo);
		
		batteryCapacity = new ValueField(getString(R.string.calc_consumo_batterycap),
				"Ah", "\n", false, this,
				(TextView) findViewById(R.id.valG), this);
		
		idleCurrent = new ValueField(getString(R.string.calc_consumo_I2),
				"A", "\n", true, this,
				(TextView) findViewById(R.id.valA), this);	
		
		standbyCurrent = new ValueField(getString(R.string.calc_consumo_I3),
				"A", "\n", true, this,
				(TextView) findViewById(R.id.valC), this);
		
		normalCurrent = new ValueField(getString(R.string.calc_consumo_I1),
				"A", "\n", false, this,
				(TextView) findViewById(R.id.valE), this);
		
		idleTime = new ValueField(getString(R.string.calc_consumo_I2),
				"s", "\n", true, this,
				(TextView) findViewById(R.id.valB), this);
		
		standbyTime = new ValueField(getString(R.string.calc_consumo_I3),
				"s", "\n", true, this,
				(TextView) findViewById(R.id.valD), this);
		
		normalTime = new ValueField(getString(R.string.calc_consumo_I1),
				"s", "\n", false, this,
				(TextView) findViewById(R.id.valF), this);
		
		averageCurrent = new ValueField("I", "A", " = ", true,
				this, (TextView) findViewById(R.id.valRes), null);
		
		batteryLife = new ValueField("", "", "", true,
				this, null, null);
		
		batteryLifeView = (TextView) findViewById(R.id.valH);
		batteryLifeDurationView = (TextView) findViewById(R.id.valI);
		
		// updateResults reads every field, so it runs only after all of them have been built.
		loadPreferences();
		updateResults();
		
		initAds(savedInstanceState);
	}

	private void updateResults() {
		// With the defaults the cycle lasts 58 + 0 + 2 = 60 s. The average is 1e-5·58/60 +
		// 0.01·2/60 ≈ 3.43e-4 A, giving 0.25 / 3.43e-4 ≈ 729 hours.
		double duration = idleTime.getValue() + standbyTime.getValue() + normalTime.getValue();
		// With no cycle time there is nothing to average, and every result keeps its previous
		// value.
		if (duration == 0) return;
		// Time-weighted average current
		averageCurrent.setValue(
				(idleCurrent.getValue() * idleTime.getValue() / duration) +
				(standbyCurrent.getValue() * standbyTime.getValue() / duration) +
				(normalCurrent.getValue() * normalTime.getValue() / duration) );
		// A zero average would make the division infinite, so the battery-life texts keep what
		// they showed before.
		if (averageCurrent.getValue() == 0) return;
		// Battery life in hours
		batteryLife.setValue(batteryCapacity.getValue() / averageCurrent.getValue());
		batteryLifeView.setText(batteryLife.getFormattedValue() + " " + getResources().getString(R.string.hours));
		// Now breakdown the values
		batteryLifeDurationView.setText(formatDuration(batteryLife.getValue()));
	}

	// Splits a duration in hours into years, days, hours, minutes and seconds;
	// the 1e-8 offset keeps whole hours from being rounded down.
	private String formatDuration(double duration_h) {
		// A year is taken as 365 days. For 25 h: years = 0, days = 1, the remaining 0.0417 days
		// become 1 hour, and minutes and seconds come out 0.
		int years = (int) (duration_h / (24 * 365));
		double rduration = (duration_h / (24 * 365) - years) * 365;
		int days = (int) rduration;
		rduration = ((rduration - days) * 24 * 1e8 + 1) / 1e8;
		int hours = (int) rduration;
		rduration = (rduration - hours) * 60;
		int minutes = (int) rduration;
		int seconds = (int) ((rduration - minutes) * 60);

		String res = "(";


		// A unit appears only when it is nonzero, and a comma follows it only if a later unit will
		// print. So 25 h yields "(1 days, 1 hours)" in the resource words, and a value under one
		// second yields "()".
		if (years > 0) {
			res += Integer.toString(years) + " " + getString(R.string.unit_years) + ", ";
		}

		if (days > 0) {
			res += Integer.toString(days) + " " + getString(R.string.unit_days);
			if (hours > 0 || minutes > 0 || seconds > 0) res += ", ";
		}

		if (hours > 0) {
			res += Integer.toString(hours) + " " + getString(R.string.hours);
			if (minutes > 0 || seconds > 0) res += ", ";
		}

		if (minutes > 0) {
			res += Integer.toString(minutes) + " " + getString(R.string.minutes);
			if (seconds > 0) res += ", ";
		}

		if (seconds > 0) {
			res += Integer.toString(seconds) + " " + getString(R.string.seconds);
		}

		return res + ")";
	}
}
