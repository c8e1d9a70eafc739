/*
 * For a target resistance mR, uses ESeries to find the nearest standard value and two standard
 * pairs: one whose series sum and one whose parallel combination come closest. Either pair may
 * have one resistor held fixed. recalculate re-solves both pairs from mR. recalcFromSeries and
 * recalcFromParallel first overwrite mR with the edited pair's combination and then solve only the
 * other pair. Every path ends in updateDisplays, which recomputes both totals and their percentage
 * errors against mR. The series index and the lock spinner are registered in initInputs along with
 * the five resistances.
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

/**
 * Resistors in series (R1 + R2) and in parallel (R1·R2/(R1+R2)) from a standard series: the
 * nearest standard value of the target and the standard pairs that come closest to it, with %
 * errors. Editing a pair makes its combination the new target and re-solves the other pair.
 */
public class Calc_ser_par extends CalcActivity implements View.OnClickListener {
	private ValueField mRpar1, mRpar2, mRser1, mRser2;
	/**
	 * Output-only fields built with no TextView and no listener. They hold computed values only so
	 * that getFormatted can render them into mRText, mRserText and mRparText.
	 */
	private ValueField mRRes, mRserTotal, mRparTotal;
	private ValueField mR;
	/**
	 * Its position selects which resistor, if any, is held fixed while its pair is re-solved. The
	 * positions follow toLockString in onCreate.
	 */
	private Spinner  mToLock;
	private ESeries mSeries;
	private IntHolder mSerIdx = new IntHolder(0);
	private TextView mRText, mRserText, mRparText;

	@Override
	protected void initInputs() {
		inputs = new ArrayList<CalcActivity.PrefBinding>();
		inputs.add(new PrefBinding("ser_par_R", mR, 2e3f));
		inputs.add(new PrefBinding("ser_par_Rs1", mRser1, 1e3f));
		inputs.add(new PrefBinding("ser_par_Rs2", mRser2, 1e3f));
		inputs.add(new PrefBinding("ser_par_Rp1", mRpar1, 2.2e3f));
		inputs.add(new PrefBinding("ser_par_Rp2", mRpar2, 22e3f));
		inputs.add(new PrefBinding("ser_par_RSpinSerie", mSerIdx, 2));
		inputs.add(new PrefBinding("ser_par_RSpinLock", mToLock, 0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_ser_par);
		setTitle(R.string.title_serparallel);

		mR = new ValueField("R", "\u2126", "\n", false, this, (TextView) findViewById(R.id.serpar_R), this);
		mRser1 = new ValueField("R1 " + getString(R.string.series),
				"\u2126", "", false, this, (TextView) findViewById(R.id.serpar_Rs1), this, false);
		mRser2 = new ValueField("R2 " + getString(R.string.series),
				"\u2126", "", false, this, (TextView) findViewById(R.id.serpar_Rs2), this, false);
		mRpar1 = new ValueField("R1 " + getString(R.string.parallel),
				"\u2126", "", false, this, (TextView) findViewById(R.id.serpar_Rp1), this, false);
		mRpar2 = new ValueField("R2 " + getString(R.string.parallel),
				"\u2126", "", false, this, (TextView) findViewById(R.id.serpar_Rp2), this, false);

		mRRes = new ValueField("R", "\u2126", " = ", true, this, null, null);
		mRserTotal = new ValueField("", "\u2126", "", true, this, null, null);
		mRparTotal = new ValueField("", "\u2126", "", true, this, null, null);

		mRText = (TextView) findViewById(R.id.serpar_results);
		mRserText = (TextView) findViewById(R.id.serpar_series);
		mRparText = (TextView) findViewById(R.id.serpar_parallel);

		Spinner spinSerie = (Spinner) findViewById(R.id.serpar_spinSerie);

		ArrayAdapter<String> spinAdapter;

		spinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ESeries.seriesNames);
		spinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinSerie.setAdapter(spinAdapter);

		mToLock = (Spinner) findViewById(R.id.serpar_spinLock);
		String[] toLockString = new String[] {
				getString(R.string.none),
				"R1 " + getString(R.string.series),
				"R2 " + getString(R.string.series),
				"R1 " + getString(R.string.parallel),
				"R2 " + getString(R.string.parallel)};

		spinAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, toLockString);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mToLock.setAdapter(spinAdapter);

		mSeries = new ESeries(ESeries.SeriesType.E24);

		// This must run before the series spinner is set, because it fills mSerIdx.
		loadPreferences();

		spinSerie.setSelection(mSerIdx.value);
		mSeries.setSeries(mSerIdx.value);

		// At start only the nearest value is computed, so the pairs keep their saved values.
		recalculate(true);

		spinSerie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner also reports its current selection; an unchanged index must not
				// re-solve and overwrite the saved pairs.
				if (mSerIdx.value == pos)
					return;
				mSerIdx.value = pos;
				mSeries.setSeries(mSerIdx.value);
				// A real series change passes false, so both pairs are re-solved for the new
				// series.
				recalculate(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		initAds(savedInstanceState);
	}

	// Relative deviation from the target resistance, in percent with three decimals
	private String formatError(double v) {
		// Divides by mR, so errors are relative to the target, not to the nearest standard value.
		// A total of 2.2k against R = 2k gives 10.
		final double err = (v - mR.getValue()) / mR.getValue() * 100;
		// Rounds to three decimals: 1.23456 becomes round(1234.56) = 1235, divided by 1000 gives
		// 1.235.
		final double e = (double) Math.round(err * 1000) / 1000;
		String s = Double.toString(e).replace(',', '.');
		// Drops a trailing ".0", so 5.0 shows as "5".
		if (s.endsWith(".0"))
			s = s.substring(0, s.length() - 2);
		// The left-to-right mark keeps a negative number in order in right-to-left layouts.
		return getString(R.string.error) + "=\u200e" + s + "%";
	}

	private void updateDisplays() {
		mRText.setText(mRRes.getFormatted() + "  (" + formatError(mRRes.getValue()) + ")");
		// Both totals are recomputed from the pair fields on every call, so they always match what
		// the pairs hold now.
		mRserTotal.setValue(mRser1.getValue() + mRser2.getValue());
		mRserText.setText(getString(R.string.total)
				+ ": \u200e" + mRserTotal.getFormatted() + "\n (" + formatError(mRserTotal.getValue()) + ")");
		// With the defaults 2.2k and 22k this is 48.4e6 / 24.2e3 = 2k, which equals the default
		// target.
		mRparTotal.setValue(mRpar1.getValue() * mRpar2.getValue() / (mRpar1.getValue() + mRpar2.getValue()));
		mRparText.setText(getString(R.string.total)
				+ ": \u200e" + mRparTotal.getFormatted() + "\n (" + formatError(mRparTotal.getValue()) + ")");
	}

	private void recalculate(boolean isStart) {
		// After calculate, this code reads nearest, the parallel1/2 pair and the series1/2 pair
		// from mSeries, all for this mR.
		mSeries.calculate(mR.getValue());
		mRRes.setValue(mSeries.nearest);

		if (!isStart) {
			// Each solver calls calculate again with the same mR, so running parallel before
			// series does not change either result.
			solveParallelRes();
			solveSeriesRes();
		}

		updateDisplays();
	}

	private void recalcFromParallel() {
		// The parallel pair as entered becomes the new target; only the series pair is re-solved.
		mR.setValue(mRpar1.getValue() * mRpar2.getValue() / (mRpar1.getValue() + mRpar2.getValue()));
		solveSeriesRes();
		updateDisplays();
	}

	private void recalcFromSeries() {
		// The series pair as entered becomes the new target; only the parallel pair is re-solved.
		mR.setValue(mRser1.getValue() + mRser2.getValue());
		solveParallelRes();
		updateDisplays();
	}

	private void solveSeriesRes() {
		// mRRes is refreshed here too, because recalcFromSeries and recalcFromParallel change mR
		// without going through recalculate.
		mSeries.calculate(mR.getValue());
		mRRes.setValue(mSeries.nearest);

		// Lock positions follow the order of toLockString: 0 none, 1–2 series, 3–4 parallel.
		if (mToLock.getSelectedItemPosition() == 1) {
			// The free resistor is R − R1, positive only when R exceeds R1. Otherwise it is set
			// to R1/10⁴, so the pair stays just above R1.
			if (mR.getValue() > mRser1.getValue())
				mSeries.findNearest(mR.getValue() - mRser1.getValue());
			else
				mSeries.findNearest(mRser1.getValue() / 1e4);

			// findNearest replaced mSeries.nearest. mRRes was set before that call, so it still
			// holds the nearest match for R itself.
			mRser2.setValue(mSeries.nearest);
		} else if (mToLock.getSelectedItemPosition() == 2) {
			if (mR.getValue() > mRser2.getValue())
				mSeries.findNearest(mR.getValue() - mRser2.getValue());
			else
				mSeries.findNearest(mRser2.getValue() / 1e4);

			mRser1.setValue(mSeries.nearest);
		} else {
			// ESeries names its pairs in the capacitor sense: its "parallel" pair is the one
			// whose sum comes closest, which is the resistor series pair.
			mRser1.setValue(mSeries.parallel1);
			mRser2.setValue(mSeries.parallel2);
		}
	}

	private void solveParallelRes() {
		mSeries.calculate(mR.getValue());
		mRRes.setValue(mSeries.nearest);

		if (mToLock.getSelectedItemPosition() == 3) {
			// Solves R = R1·R2/(R1+R2) for R2, which is positive only when R1 > R; e.g. R = 2k,
			// R1 = 2.2k gives 2.2·2/0.2 = 22k. Otherwise the free resistor is set a thousand times
			// larger, so the pair stays just below R1.
			if (mRpar1.getValue() > mR.getValue())
				mSeries.findNearest(mRpar1.getValue() * mR.getValue()
						/ (mRpar1.getValue() - mR.getValue()));
			else
				mSeries.findNearest(mRpar1.getValue() * 1e3);

			mRpar2.setValue(mSeries.nearest);
		} else if (mToLock.getSelectedItemPosition() == 4) {
			if (mRpar2.getValue() > mR.getValue())
				mSeries.findNearest(mRpar2.getValue() * mR.getValue()
						/ (mRpar2.getValue() - mR.getValue()));
			else
				mSeries.findNearest(mRpar2.getValue() * 1e3);

			// Mirror of lock 3, with R2 held fixed and R1 derived. For example, R = 2k and R2 =
			// 22k give 22·2/20 = 2.2k.
			mRpar1.setValue(mSeries.nearest);
		} else {
			// ESeries' "series" pair is the product-over-sum one: the resistor parallel pair.
			mRpar1.setValue(mSeries.series1);
			mRpar2.setValue(mSeries.series2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AppConstants.shareRequestCode || resultCode != RESULT_OK)
			return;

		requestCode = mergeRequestCode(R.id.serpar_R, requestCode);

		// If the extra is missing, the value is 0.
		double val = data.getDoubleExtra(getPackageName() + ".comp_value", 0);

		// Here setValue's result is not checked, so recalculation always follows the entry.
		if (requestCode == R.id.serpar_R) {
			mR.setValue(val);
			recalculate(false);
		} else if (requestCode == R.id.serpar_Rs1) {
			// A series edit changes mR, so the parallel pair is re-solved for the new total while
			// the series pair keeps the entered value.
			mRser1.setValue(val);
			recalcFromSeries();
		} else if (requestCode == R.id.serpar_Rs2) {
			mRser2.setValue(val);
			recalcFromSeries();
		} else if (requestCode == R.id.serpar_Rp1) {
			mRpar1.setValue(val);
			recalcFromParallel();
		} else if (requestCode == R.id.serpar_Rp2) {
			mRpar2.setValue(val);
			recalcFromParallel();
		}
	}

	@Override
	public void onClick(View v) {
		final String pack = getPackageName();
		final Intent intent = new Intent(this, SetValueDialog.class);
		final int id = v.getId();

		if (id == R.id.serpar_R) {
			mR.fillIntent(intent, pack);
		} else if (id == R.id.serpar_Rs1) {
			mRser1.fillIntent(intent, pack);
		} else if (id == R.id.serpar_Rs2) {
			mRser2.fillIntent(intent, pack);
		} else if (id == R.id.serpar_Rp1) {
			mRpar1.fillIntent(intent, pack);
		} else if (id == R.id.serpar_Rp2) {
			mRpar2.fillIntent(intent, pack);
		}

		// The view id is the request code that onActivityResult uses to route the value.
		startActivityForResult(intent, id);
	}
}
