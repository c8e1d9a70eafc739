/*
 * Activity that takes a target capacitance and proposes standard-value capacitor pairs, two in
 * series and two in parallel, that approximate it, showing each pair's total and its percent error
 * from the target. Tapping a value label opens SetValueDialog via onClick, and onActivityResult
 * writes the returned value into the matching field. It then runs recalculate, recalcFromSeries or
 * recalcFromParallel. All solving goes through the one shared mSeries object: each step calls
 * calculate before reading nearest, series1/2 or parallel1/2, because those outputs reflect only
 * the latest call. The lock spinner keeps one component fixed and solves only its partner.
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
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

public class Calc_ser_par_cap extends CalcActivity implements View.OnClickListener {
	private ValueField mCpar1, mCpar2, mCser1, mCser2;
	private ValueField mCparRes, mCserRes;
	private ValueField mCpar, mCparTotal;
	/**
	 * Lock positions follow the toLockString order: 0 none, 1 C1 series, 2 C2 series, 3 C1
	 * parallel, 4 C2 parallel; the solve methods test these exact numbers.
	 */
	private Spinner  mToLock;
	private ESeries mSeries;
	/**
	 * Persisted spinner index of the chosen series; the item listener compares against it to
	 * ignore re-selection of the same series.
	 */
	private IntHolder mSerIdx = new IntHolder(0);
	private TextView mCparText, mCserText;
	private TextView mCparParallelText;

	@Override
	protected void initInputs() {
		// Each binding pairs a preference key with a field and its default; the series index
		// defaults to 2 and the lock to 0 (none).
		inputs = new ArrayList<CalcActivity.PrefBinding>();
		inputs.add(new PrefBinding("ser_par_C", mCpar, 2e-6f));
		inputs.add(new PrefBinding("ser_par_Cs1", mCser1, 2.2e-6f));
		inputs.add(new PrefBinding("ser_par_Cs2", mCser2, 20e-6f));
		inputs.add(new PrefBinding("ser_par_Cp1", mCpar1, 1e-6f));
		inputs.add(new PrefBinding("ser_par_Cp2", mCpar2, 1e-6f));
		inputs.add(new PrefBinding("ser_par_CSpinSerie", mSerIdx, 2));
		inputs.add(new PrefBinding("ser_par_CSpinLock", mToLock, 0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_serial_parallel_cap);
		setTitle(R.string.sp_cap_app_title);

		mCpar = new ValueField("C", "F", "\n", false, this, (TextView) findViewById(R.id.ser_par_lab_C), this);
		mCser1 = new ValueField("C1 " + getString(R.string.series),
				"F", "", false, this, (TextView) findViewById(R.id.ser_par_lab_Cs1), this, false);
		mCser2 = new ValueField("C2 " + getString(R.string.series),
				"F", "", false, this, (TextView) findViewById(R.id.ser_par_lab_Cs2), this, false);
		mCpar1 = new ValueField("C1 " + getString(R.string.parallel),
				"F", "", false, this, (TextView) findViewById(R.id.ser_par_lab_Cp1), this, false);
		mCpar2 = new ValueField("C2 " + getString(R.string.parallel),
				"F", "", false, this, (TextView) findViewById(R.id.ser_par_lab_Cp2), this, false);

		// Result fields get no label view or click listener, so they only display computed values.
		mCparRes = new ValueField("C", "F", " = ", true, this, null, null);
		mCserRes = new ValueField("", "F", "", true, this, null, null);
		mCparTotal = new ValueField("", "F", "", true, this, null, null);

		mCparText = (TextView) findViewById(R.id.ser_par_lab_results);
		mCserText = (TextView) findViewById(R.id.ser_par_lab_series);
		mCparParallelText = (TextView) findViewById(R.id.ser_par_lab_parallel);

		Spinner spinSerie = (Spinner) findViewById(R.id.ser_par_SpinSerie);

		ArrayAdapter<String> spinAdapter;

		spinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ESeries.seriesNames);
		spinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSerie.setAdapter(spinAdapter);

		mToLock = (Spinner) findViewById(R.id.ser_par_Spin_lock);
		String[] toLockString = new String[] {
				getString(R.string.none),
				"C1 " + getString(R.string.series),
				"C2 " + getString(R.string.series),
				"C1 " + getString(R.string.parallel),
				"C2 " + getString(R.string.parallel)};

		spinAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, toLockString);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mToLock.setAdapter(spinAdapter);

		mSeries = new ESeries(ESeries.SeriesType.E24);

		loadPreferences();

		spinSerie.setSelection(mSerIdx.value);
		mSeries.setSeries(mSerIdx.value);

		// On start only the target is rounded, so component values restored from preferences are
		// shown as saved instead of being re-solved.
		recalculate(true);

		spinSerie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// setSelection above can deliver a selection for the stored index; this guard
				// keeps that from re-solving and overwriting restored values.
				if (mSerIdx.value == pos)
					return;
				mSerIdx.value = pos;
				mSeries.setSeries(mSerIdx.value);
				recalculate(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		initAds(savedInstanceState);
	}

	// Relative deviation from the target capacitance, in percent with three decimals
	private String formatError(double v) {
		// Example: target 2 µF, v = 2.2 µF gives err 10.0, printed as 10% after the trailing ".0"
		// is dropped; rounding keeps three decimals, so 1.23456 becomes 1.235.
		final double err = (v - mCpar.getValue()) / mCpar.getValue() * 100;
		final double e = (double) Math.round(err * 1000) / 1000;
		String s = Double.toString(e).replace(',', '.');
		if (s.endsWith(".0"))
			s = s.substring(0, s.length() - 2);
		// The left-to-right mark keeps a leading minus sign beside the number in right-to-left
		// layouts.
		return getString(R.string.error) + "=\u200e" + s + "%";
	}

	private void updateDisplays() {
		mCparText.setText(mCparRes.getFormatted() + "  (" + formatError(mCparRes.getValue()) + ")");
		// Series total C1·C2/(C1+C2): 2.2 µF and 20 µF give about 1.982 µF, an error of -0.901%
		// against 2 µF.
		mCserRes.setValue(mCser1.getValue() * mCser2.getValue() / (mCser1.getValue() + mCser2.getValue()));
		mCserText.setText(getString(R.string.total)
				+ ": \u200e" + mCserRes.getFormatted() + "\n (" + formatError(mCserRes.getValue()) + ")");
		mCparTotal.setValue(mCpar1.getValue() + mCpar2.getValue());
		mCparParallelText.setText(getString(R.string.total)
				+ ": \u200e" + mCparTotal.getFormatted() + "\n (" + formatError(mCparTotal.getValue()) + ")");
	}

	private void recalculate(boolean isStart) {
		mSeries.calculate(mCpar.getValue());
		mCparRes.setValue(mSeries.nearest);

		// Both pairs are re-solved only after a user change, never at start.
		if (!isStart) {
			solveParallelCaps();
			solveSeriesCaps();
		}

		updateDisplays();
	}

	/**
	 * Editing a parallel part redefines the target as their sum, then re-solves only the series
	 * pair, so the values just entered stay untouched.
	 */
	private void recalcFromParallel() {
		mCpar.setValue(mCpar1.getValue() + mCpar2.getValue());
		solveSeriesCaps();
		updateDisplays();
	}

	private void recalcFromSeries() {
		// Mirror of recalcFromParallel: the series combination becomes the new target and only the
		// parallel pair is re-solved.
		mCpar.setValue(mCser1.getValue() * mCser2.getValue() / (mCser1.getValue() + mCser2.getValue()));
		solveParallelCaps();
		updateDisplays();
	}

	private void solveSeriesCaps() {
		mSeries.calculate(mCpar.getValue());
		mCparRes.setValue(mSeries.nearest);

		// With C1 locked, 1/C = 1/C1 + 1/C2 gives C2 = C1·C/(C1−C), e.g. 2.2 µF and 2 µF need 22
		// µF. If C1 is not above C no positive C2 exists, so 1000·C1 is used, giving a total of
		// C1·1000/1001.
		if (mToLock.getSelectedItemPosition() == 1) {
			if (mCser1.getValue() > mCpar.getValue())
				mSeries.calculate(mCser1.getValue() * mCpar.getValue()
						/ (mCser1.getValue() - mCpar.getValue()));
			else
				mSeries.calculate(mCser1.getValue() * 1e3);

			mCser2.setValue(mSeries.nearest);
		} else if (mToLock.getSelectedItemPosition() == 2) {
			if (mCser2.getValue() > mCpar.getValue())
				mSeries.calculate(mCser2.getValue() * mCpar.getValue()
						/ (mCser2.getValue() - mCpar.getValue()));
			else
				mSeries.calculate(mCser2.getValue() * 1e3);

			mCser1.setValue(mSeries.nearest);
		} else {
			// No lock: take the pair computed for the target.
			mCser1.setValue(mSeries.series1);
			mCser2.setValue(mSeries.series2);
		}
	}

	private void solveParallelCaps() {
		mSeries.calculate(mCpar.getValue());
		mCparRes.setValue(mSeries.nearest);

		// With C1 locked, C2 = C − C1. If C1 already meets or exceeds C, C1/10⁴ is asked for, so
		// the total stays within about 0.01% of C1.
		if (mToLock.getSelectedItemPosition() == 3) {
			if (mCpar.getValue() > mCpar1.getValue())
				mSeries.calculate(mCpar.getValue() - mCpar1.getValue());
			else
				mSeries.calculate(mCpar1.getValue() / 1e4);

			mCpar2.setValue(mSeries.nearest);
		} else if (mToLock.getSelectedItemPosition() == 4) {
			if (mCpar.getValue() > mCpar2.getValue())
				mSeries.calculate(mCpar.getValue() - mCpar2.getValue());
			else
				mSeries.calculate(mCpar2.getValue() / 1e4);

			mCpar1.setValue(mSeries.nearest);
		} else {
			mCpar1.setValue(mSeries.parallel1);
			mCpar2.setValue(mSeries.parallel2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Share results and cancelled dialogs carry no value to apply.
		if (requestCode == AppConstants.shareRequestCode || resultCode != RESULT_OK)
			return;

		// The merged code is matched against the label ids that onClick used as request codes.
		requestCode = mergeRequestCode(R.id.ser_par_lab_C, requestCode);

		// A missing extra yields 0.
		double val = data.getDoubleExtra(getPackageName() + ".comp_value", 0);

		if (requestCode == R.id.ser_par_lab_C) {
			mCpar.setValue(val);
			recalculate(false);
		} else if (requestCode == R.id.ser_par_lab_Cs1) {
			mCser1.setValue(val);
			recalcFromSeries();
		} else if (requestCode == R.id.ser_par_lab_Cs2) {
			mCser2.setValue(val);
			recalcFromSeries();
		} else if (requestCode == R.id.ser_par_lab_Cp1) {
			mCpar1.setValue(val);
			recalcFromParallel();
		} else if (requestCode == R.id.ser_par_lab_Cp2) {
			mCpar2.setValue(val);
			recalcFromParallel();
		}
	}

	@Override
	public void onClick(View v) {
		final String pack = getPackageName();
		final Intent intent = new Intent(this, SetValueDialog.class);
		final int id = v.getId();

		if (id == R.id.ser_par_lab_C) {
			mCpar.fillIntent(intent, pack);
		} else if (id == R.id.ser_par_lab_Cs1) {
			mCser1.fillIntent(intent, pack);
		} else if (id == R.id.ser_par_lab_Cs2) {
			mCser2.fillIntent(intent, pack);
		} else if (id == R.id.ser_par_lab_Cp1) {
			mCpar1.fillIntent(intent, pack);
		} else if (id == R.id.ser_par_lab_Cp2) {
			mCpar2.fillIntent(intent, pack);
		}

		// The clicked view id is the request code, which tells onActivityResult which field to
		// update.
		startActivityForResult(intent, id);
	}
}
