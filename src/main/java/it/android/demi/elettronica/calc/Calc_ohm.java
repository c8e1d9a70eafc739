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
 * Ohm's law and power: V = R·I and P = V·I. Entering one value asks which two of the other three
 * to compute; the one left out keeps its value.
 */
public class Calc_ohm extends CalcActivity implements View.OnClickListener {

	//controlli in ingresso e in uscita
	private ValueField voltage;
	private ValueField current;
	private ValueField resistance;
	private ValueField power;

	@Override
	protected void initInputs() {
		inputs = new ArrayList<PrefBinding>();
		// V and R fix the other two, which are derived from them at start.
		inputs.add(new PrefBinding("ohm_V", voltage, 5f));
		inputs.add(new PrefBinding("ohm_R", resistance, 1000f));
	}

	/**
	 * Crea un dialog con la scelta della coppia di valori da calcolare: ogni voce nomina i due
	 * valori ricalcolati, il terzo resta fisso. Dopo V, ad esempio: "R, P" (I fisso), "I, P" (R
	 * fisso), "I, R" (P fisso).
	 *
	 * @param entered il valore appena inserito
	 */
	public void showComputeChoice(final ValueField entered) {
		// The three fields other than the entered one, in the fixed order V, I, R, P. Both the
		// menu index and the second argument of compute index into this list; after entering R it
		// is V, I, P.
		final ArrayList<ValueField> others = new ArrayList<ValueField>();
		for (ValueField f : new ValueField[]{voltage, current, resistance, power})
			if (f != entered)
				others.add(f);

		// item i keeps others[i] and computes the other two
		final CharSequence[] items = new CharSequence[3];
		// Item 0 names others[1] and others[2], item 1 names others[0] and others[2], and item 2
		// names others[0] and others[1]. With others V, I, P the menu reads "I, P", "V, P", "V,
		// I".
		for (int i = 0; i < 3; i++)
			items[i] = others.get(i == 0 ? 1 : 0).getName() + ", " + others.get(i == 2 ? 1 : 2).getName();

		// Not cancelable, so every entered value is followed by a recompute and the four values
		// stay consistent.
		new AlertDialog.Builder(this).setTitle(R.string.choose_to_compute).setCancelable(false)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The known pair is the entered field plus the kept one, and compute
						// matches it in either order.
						compute(entered, others.get(item));
					}
				}).show();
	}

	/**
	 * Calcola i due valori mancanti dai due noti a e b (in qualsiasi ordine).
	 */
	public void compute(ValueField a, ValueField b) {
		// All four values are read before any write, so each formula uses the values as they were
		// before this call. At start, V = 5 and R = 1000 take the second branch: I = 0.005 and P =
		// 0.025.
		double v = voltage.getValue(), i = current.getValue(), r = resistance.getValue(), p = power.getValue();
		// If a and b match none of the six pairs, for instance when both are the same field,
		// nothing is written.
		if (isPair(a, b, voltage, current)) {
			resistance.setValue(v / i);
			power.setValue(v * i);
		} else if (isPair(a, b, voltage, resistance)) {
			current.setValue(v / r);
			power.setValue(v * v / r);
		} else if (isPair(a, b, voltage, power)) {
			current.setValue(p / v);
			resistance.setValue(v * v / p);
		} else if (isPair(a, b, current, resistance)) {
			voltage.setValue(i * r);
			power.setValue(i * i * r);
		} else if (isPair(a, b, current, power)) {
			voltage.setValue(p / i);
			resistance.setValue(p / (i * i));
		} else if (isPair(a, b, resistance, power)) {
			// With R = 100 and P = 1 this gives V = √100 = 10 and I = √0.01 = 0.1.
			voltage.setValue(Math.sqrt(p * r));
			current.setValue(Math.sqrt(p / r));
		}
	}

	/**
	 * Compares field references in both orders, so the caller may pass the two known fields either
	 * way round.
	 */
	private static boolean isPair(ValueField a, ValueField b, ValueField x, ValueField y) {
		return (a == x && b == y) || (a == y && b == x);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// se l'id della richiesta e' quello riservato non fare nulla
		if (requestCode == AppConstants.shareRequestCode || resultCode != RESULT_OK)
			return;

		// A missing extra yields 0.0, which is still handed to setValue.
		double variable = data.getDoubleExtra(getPackageName() + ".comp_value", 0.0d);
		int resourceID = mergeRequestCode(R.id.ohm_V, requestCode);

		ValueField entered = null;
		// Only the four field ids are handled; any other id leaves entered null and nothing
		// changes.
		if (resourceID == R.id.ohm_V)
			entered = voltage;
		else if (resourceID == R.id.ohm_I)
			entered = current;
		else if (resourceID == R.id.ohm_R)
			entered = resistance;
		else if (resourceID == R.id.ohm_P)
			entered = power;

		// chiede all'utente i valori da calcolare
		if (entered != null && entered.setValue(variable))
			showComputeChoice(entered);
	}

	@Override
	public void onClick(View v) {
		String myPackageName = getPackageName();
		Intent intent = new Intent(this, SetValueDialog.class);
		// The view id doubles as the request code that onActivityResult maps back to the field.
		int ID = v.getId();

		if (ID == R.id.ohm_V) {
			voltage.putExtras(intent, myPackageName);
		} else if (ID == R.id.ohm_I) {
			current.putExtras(intent, myPackageName);
		} else if (ID == R.id.ohm_R) {
			resistance.putExtras(intent, myPackageName);
		} else if (ID == R.id.ohm_P) {
			power.putExtras(intent, myPackageName);
		}

		startActivityForResult(intent, ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_ohm);
		setTitle(R.string.title_ohm);

		voltage = new ValueField("V", "V", "\n", false, this, (TextView) findViewById(R.id.ohm_V), this);
		current = new ValueField("I", "A", "\n", false, this, (TextView) findViewById(R.id.ohm_I), this);
		resistance = new ValueField("R", "\u2126", "\n", false, this, (TextView) findViewById(R.id.ohm_R), this);
		power = new ValueField("P", "W", "\n", false, this, (TextView) findViewById(R.id.ohm_P), this);

		// carica le preferenze
		loadPreferences();
		compute(voltage, resistance);

		initAds(savedInstanceState);
	}
}
