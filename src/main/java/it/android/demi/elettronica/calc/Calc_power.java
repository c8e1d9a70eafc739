package it.android.demi.elettronica.calc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;

import java.util.ArrayList;

/**
 * Real power P = V·I·cos φ (DC: cos φ = 1). Entering V, I or cos φ recomputes P; entering P asks
 * whether V or I follows from it.
 */
public class Calc_power extends CalcActivity implements View.OnClickListener {

	//controlli in ingresso
	private ValueField voltage;
	private ValueField current;
	private ValueField powerFactor;

	//controllo in uscita (modificabile: ne segue V oppure I)
	private ValueField power;

	@Override
	protected void initInputs() {
		inputs = new ArrayList<PrefBinding>();
		// P is not stored; it follows from the three inputs.
		inputs.add(new PrefBinding("power_V", voltage, 230f));
		inputs.add(new PrefBinding("power_I", current, 1f));
		inputs.add(new PrefBinding("power_PF", powerFactor, 1f));
	}

	/**
	 * Calcola la potenza attiva: P = V * I * cos(fi)
	 */
	public void computePower() {
		// With 230 V, 2 A and cos φ 0.8 this gives 368 W.
		power.setValue(voltage.getValue() * current.getValue() * powerFactor.getValue());
	}

	/**
	 * Crea un dialog per scegliere se dalla potenza inserita ricavare la tensione o la corrente
	 */
	public void showComputeChoice() {
		// Item 0 is V and item 1 is I; the click handler below relies on this order.
		final CharSequence[] items = {voltage.getName(), current.getName()};

		new AlertDialog.Builder(this).setTitle(R.string.choose_to_compute).setCancelable(false)
				.setItems(items, new DialogInterface.OnClickListener() {
					// The other two fields keep their values. With P = 368, I = 2 and cos φ = 0.8,
					// item 0 gives V = 368 / 1.6 = 230.
					public void onClick(DialogInterface dialog, int item) {
						// V = P / (I cos fi), I = P / (V cos fi)
						if (item == 0)
							voltage.setValue(power.getValue() / (current.getValue() * powerFactor.getValue()));
						else
							current.setValue(power.getValue() / (voltage.getValue() * powerFactor.getValue()));
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// se l'id della richiesta e' quello riservato non fare nulla
		if (requestCode == AppConstants.shareRequestCode || resultCode != RESULT_OK)
			return;

		double variable = data.getDoubleExtra(getPackageName() + ".comp_value", 0.0d);
		int resourceID = mergeRequestCode(R.id.power_V, requestCode);

		if (resourceID == R.id.power_V) {
			voltage.setValue(variable);
			computePower();
		} else if (resourceID == R.id.power_I) {
			current.setValue(variable);
			computePower();
		} else if (resourceID == R.id.power_PF) {
			powerFactor.setValue(variable);
			computePower();
		} else if (resourceID == R.id.power_P) {
			if (power.setValue(variable))
				showComputeChoice();
		}
	}

	@Override
	public void onClick(View v) {
		String myPackageName = getPackageName();
		Intent intent = new Intent(this, SetValueDialog.class);
		// The view id doubles as the request code that onActivityResult maps back to the field.
		int ID = v.getId();

		if (ID == R.id.power_V) {
			voltage.putExtras(intent, myPackageName);
		} else if (ID == R.id.power_I) {
			current.putExtras(intent, myPackageName);
		} else if (ID == R.id.power_PF) {
			powerFactor.putExtras(intent, myPackageName);
		} else if (ID == R.id.power_P) {
			power.putExtras(intent, myPackageName);
		}

		startActivityForResult(intent, ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_power);
		setTitle(R.string.title_power_ht);

		voltage = new ValueField("V", "V", "\n", false, this, (TextView) findViewById(R.id.power_V), this);
		current = new ValueField("I", "A", "\n", false, this, (TextView) findViewById(R.id.power_I), this);
		// cos fi in (0, 1]: 1 for DC and purely resistive loads
		powerFactor = new ValueField("cos \u03c6", "", "\n", false, this, (TextView) findViewById(R.id.power_PF), this);
		powerFactor.setMax(1f);
		powerFactor.setUsePrefix(false);
		power = new ValueField("P", "W", "\n", false, this, (TextView) findViewById(R.id.power_P), this);

		// carica le preferenze
		loadPreferences();
		computePower();

		initAds(savedInstanceState);
	}
}
