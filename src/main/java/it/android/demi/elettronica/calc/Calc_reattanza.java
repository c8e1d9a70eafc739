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

/**
 * Capacitive and inductive reactance calculator. Entering any value asks which related value to
 * derive. With the mode checkbox set, both sides share one resonant frequency.
 */
public class Calc_reattanza extends CalcActivity implements View.OnClickListener {

	//controlli in ingresso
    private ValueField capacitance;
    private ValueField inductance;
	private ValueField capFrequency;
	private ValueField indFrequency;

	//controlli in uscita
	private ValueField capReactance;
	private ValueField indReactance;

	//checkbox per il calcolo della risonanza
	private CheckBox modeCheckBox;

	@Override
	protected void initInputs() {
		inputs = new ArrayList<PrefBinding>();
		// Reactances have no stored preference. Only C, L, both frequencies and the mode are
		// persisted, and the reactances are derived from them.
		inputs.add(new PrefBinding("reatt_cap_C", capacitance, (float) 100e-6));
		inputs.add(new PrefBinding("reatt_cap_fc", capFrequency, (float) 100));
		inputs.add(new PrefBinding("reatt_ind_L", inductance, (float) 10e-3));
		inputs.add(new PrefBinding("reatt_ind_fl", indFrequency, (float) 100));
		inputs.add(new PrefBinding("reatt_chk_mode", modeCheckBox, false));
	}

	/**
	 * Crea un dialog con scelta dei campi da calcolare quali la capacita, la frequenza oppure
	 * la reattanza
	 *
	 * @param resourceID l'id della risorsa da cui si chiama questa funzione
	 */
	public void showComputeChoice(final int resourceID) {
		//crea l'array dei dati da calcolare
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();

		//determina quali elementi mostrare a seconda della risorsa selezionata
		if (resourceID == R.id.NumDecimalCap) {
			//capLabel
			list.add(capFrequency.getName());
			list.add(capReactance.getName());
		} else if (resourceID == R.id.NumDecimalCF) {
			//frequencyCapLabel
			list.add(capacitance.getName());
			list.add(capReactance.getName());
		} else if (resourceID == R.id.NumDecimalCX) {
			//reactCapLabel
			list.add(capacitance.getName());
			list.add(capFrequency.getName());
		} else if (resourceID == R.id.NumDecimalInd) {
			//indLabel
			list.add(indFrequency.getName());
			list.add(indReactance.getName());
		} else if (resourceID == R.id.NumDecimalLF) {
			//frequencyIndLabel
			list.add(inductance.getName());
			list.add(indReactance.getName());
		} else if (resourceID == R.id.NumDecimalLX) {
			//reactIndLabel
			list.add(inductance.getName());
			list.add(indFrequency.getName());
		}

		//crea l'array dei dati da inserire
		final CharSequence[] items = list.toArray(new CharSequence[0]);

		// Crea un dialog per scegliere il valore da calcolare
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so every entered value is followed by a recompute of one chosen item and
		// the fields stay consistent.
		builder.setTitle(R.string.chooseItemToSet).setCancelable(false)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						//calcola la capacita
						if (items[item].equals(capacitance.getName())) {
							computeCapacitance();

						//calcola la reattanza della capacita
						} else if (items[item].equals(capReactance.getName())) {
							computeCapReactance();

						//calcola la frequenza della capacita
						} else if (items[item].equals(capFrequency.getName())) {
							computeCapFrequency();

						//calcola l'induttanza
						} else if (items[item].equals(inductance.getName())) {
							computeInductance();

						//calcola la reattanza dell'induttanza
						} else if (items[item].equals(indReactance.getName())) {
							computeIndReactance();

						//calcola la frequenza dell'induttanza
						} else if (items[item].equals(indFrequency.getName())) {
							computeIndFrequency();
						}
					}
				}).show();
	}

	/**
	 * Calcola la capacita dal valore della frequenza e della reattanza
	 *
	 * C = 1 / (w * Xc)
	 */
	public void computeCapacitance() {
		// A zero frequency or reactance divides by zero in double arithmetic and yields Infinity
		// rather than throwing.
		capacitance.setValue(1.0 / (2 * Math.PI * capFrequency.getValue() * capReactance.getValue()));
	}

	/**
	 * Calcola l'induttanza dal valore della frequenza e della reattanza
	 *
	 * L = Xl / w
	 */
	public void computeInductance() {
		inductance.setValue(indReactance.getValue() / (2 * Math.PI * indFrequency.getValue()));
	}

	/**
	 * Calcola la reattanza dal valore della capacita e della frequenza
	 *
	 * Xc = 1 / (w * C)
	 */
	public void computeCapReactance() {
		// With the defaults C = 100 µF and f = 100 Hz: 1 / (2π·100·1e-4) ≈ 15.9 Ω.
		capReactance.setValue(1.0 / (2 * Math.PI * capFrequency.getValue() * capacitance.getValue()));
	}

	/**
	 * Calcola la reattanza dal valore della induttanza e della frequenza
	 *
	 * Xl = w * L
	 */
	public void computeIndReactance() {
		// With the defaults L = 10 mH and f = 100 Hz: 2π·100·0.01 ≈ 6.28 Ω.
		indReactance.setValue(2 * Math.PI * indFrequency.getValue() * inductance.getValue());
	}

	/**
	 * Mostra il dialog per la scelta di uno dei valori tra capacita, induttanza e frequenza
	 * da calcolare con la condizione di risonanza
	 *
	 * @param resourceID la risorsa chiamante (necessaria per discriminare quali valori presentare)
	 */
	public void showResonanceChoice(final int resourceID) {
		//crea l'array dei dati da modificare
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();

		//prendi l'id della risorsa da cui arriva la query
		if (resourceID == R.id.NumDecimalCap) {
			// The field just entered changes its own reactance before the dialog appears. That
			// refresh happens here, because the dialog only recomputes after a choice.
			computeCapReactance();
			list.add(getString(R.string.freq));
			list.add(inductance.getName());
		} else if (resourceID == R.id.NumDecimalInd) {
			computeIndReactance();
			list.add(getString(R.string.freq));
			list.add(capacitance.getName());
		} else if (resourceID == R.id.NumDecimalCF || resourceID == R.id.NumDecimalLF) {
			// When a frequency was entered, only C or L can be derived from it, so frequency is
			// not offered.
			list.add(capacitance.getName());
			list.add(inductance.getName());
		}

		//crea l'array dei dati da inserire
		final CharSequence[] items = list.toArray(new CharSequence[0]);

		// Crea un dialog per scegliere il valore da calcolare
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.chooseItemToSet).setCancelable(false)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						//calcola la capacita dato l'induttore e la frequenza di risonanza
						if (items[item].equals(capacitance.getName())) {
							computeCapFromResonance();

						//calcola l'induttanza data la capacita e la frequenza di risonanza
						} else if (items[item].equals(inductance.getName())) {
							computeIndFromResonance();

							//calcola la frequenza data la capacita ed l'induttanza
						} else if (items[item].equals(getString(R.string.freq))) {
							computeResonantFrequency();
						}

						//calcola le reattanze della capacita e dell'induttanza
						computeCapReactance();
						computeIndReactance();
					}
				}).show();
	}

	/**
	 * Calcola la capacita dal valore della frequenza di risonanza e della induttanza
	 *
	 * C = 1 / (wl^2 * L)
	 */
	public void computeCapFromResonance() {
		// This reads only indFrequency. Resonance mode keeps both frequency fields equal, so
		// either would serve. With L = 10 mH and f = 100 Hz: 4π²·100²·0.01 ≈ 3947.8, so C ≈ 253
		// µF.
		capacitance.setValue(1.0 /
				(4 * Math.PI * Math.PI * indFrequency.getValue() * indFrequency.getValue() * inductance.getValue()));
	}

	/**
	 * Calcola la induttanza dal valore della frequenza di risonanza e della capacita
	 *
	 * L = 1 / (wl^2 * C)
	 */
	public void computeIndFromResonance() {
		// This has the same form as the capacitance case with C and L swapped. It also relies on
		// indFrequency holding the shared resonant frequency.
		inductance.setValue(1.0 /
				(4 * Math.PI * Math.PI * indFrequency.getValue() * indFrequency.getValue() * capacitance.getValue()));
	}

	/**
	 * Calcola la frequenza di risonanza data capacita ed induttanza
	 *
	 * f = 1 / (2 Pi Sqrt(L * C))
	 */
	public void computeResonantFrequency() {
		//calcola la frequenza di risonanza
		double f0 = 1.0 / (2 * Math.PI * Math.sqrt(inductance.getValue() * capacitance.getValue()));

		//imposta la frequenza di risonanza in entrambi i controlli della frequenza
		indFrequency.setValue(f0);
		// Both frequency fields get the same value, so later resonance formulas reading
		// indFrequency agree with what the capacitor side shows.
		capFrequency.setValue(indFrequency.getValue());
	}

	/**
	 * Calcola la frequenza di lavoro dal valore della capacita e della reattanza
	 *
	 * f = 1 / (2 * Pi * Xc * C)
	 */
	public void computeCapFrequency() {
		// This inverts Xc = 1 / (2πfC). For Xc = 15.9 Ω and C = 100 µF it gives about 100 Hz.
		capFrequency.setValue(1.0 / (2 * Math.PI * capReactance.getValue() * capacitance.getValue()));
	}

	/**
	 * Calcola la frequenza di lavoro dal valore della induttanza e della reattanza
	 *
	 * f = Xl / (2 * Pi * L)
	 */
	public void computeIndFrequency() {
		// This inverts Xl = 2πfL. For Xl = 6.28 Ω and L = 10 mH it gives about 100 Hz.
		indFrequency.setValue(indReactance.getValue() / (2 * Math.PI * inductance.getValue()));
	}

	/**
	 * Metodo richiamato all'uscita dal dialog
	 * 
	 * @param requestCode
	 *            viene utilizzato per riconoscere la risorsa chiamante
	 * @param resultCode
	 *            il codice di esito restituito dal dialog
	 * @param data
	 *            il dato che arriva dal dialog
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// richiama il metodo della superclasse
		super.onActivityResult(requestCode, resultCode, data);

		// se l'id della richiesta e' quello riservato non fare nulla
		if (requestCode == AppConstants.shareRequestCode)
			return;

		// vede il codice di ritorno
		if (resultCode == RESULT_OK) {
			// formato il nome del dato da cercare con in testa il nome del package
			String dataName = getPackageName() + ".comp_value";

			// memorizza il valore del dato in una variabile
			double variable = data.getDoubleExtra(dataName, 0.00);

			//memorizza l'id della risorsa chiamante in un altro intero
			int resourceID = mergeRequestCode(R.id.NumDecimalCap, requestCode);

			//controlla quale textbox restituisce gli id delle risorse di default per evitare
			//i conflitti nei codici

			// TextBox Capacita
			if (resourceID == R.id.NumDecimalCap) {
				capacitance.setValue(variable);
			} else if (resourceID == R.id.NumDecimalCF) {
				capFrequency.setValue(variable);
				if (modeCheckBox.isChecked()) {
					// In resonance mode the two frequency fields are mirrored, so the resonance
					// formulas, which read indFrequency, see the value typed on either side.
					indFrequency.setValue(variable);
				}
			} else if (resourceID == R.id.NumDecimalCX) {
				capReactance.setValue(variable);
				if (modeCheckBox.isChecked()) {
					// In resonance mode Xc equals Xl, so an entered reactance is copied to the
					// other side as well.
					indReactance.setValue(variable);
				}
			}

			// TextBox Induttanza
			else if (resourceID == R.id.NumDecimalInd) {
				inductance.setValue(variable);
			} else if (resourceID == R.id.NumDecimalLF) {
				indFrequency.setValue(variable);
				if (modeCheckBox.isChecked()) {
					capFrequency.setValue(variable);
				}
			} else if (resourceID == R.id.NumDecimalLX) {
				indReactance.setValue(variable);
				if (modeCheckBox.isChecked()) {
					capReactance.setValue(variable);
				}
			}

			// chiede all'utente il parametro che si vuole calcolare
			if (modeCheckBox.isChecked())
				showResonanceChoice(resourceID);
			else
				showComputeChoice(resourceID);
		}
	}

	/**
	 * Metodo richiamato alla pressione delle caselle di testo per prendere un
	 * valore numerico dall'utente
	 * 
	 * @param v
	 *            il componente grafico chiamante
	 */
	@Override
	public void onClick(View v) {
		// prende il nome del package per realizzare la chiave nel bundle
		String myPackageName = getPackageName();

		// creo un intent per chiamare il dialog
		Intent intent = new Intent(this, SetValueDialog.class);
		// The view id doubles as the request code. onActivityResult maps it back to the field that
		// receives the value.
		int ID = v.getId();

		//TextBox Capacita'
		if (ID == R.id.NumDecimalCap) {
			capacitance.putExtras(intent, myPackageName);
		} else if (ID == R.id.NumDecimalCF) {
			capFrequency.putExtras(intent, myPackageName);
		} else if (ID == R.id.NumDecimalCX) {
			capReactance.putExtras(intent, myPackageName);
		}

		//TextBox Induttanza
		else if (ID == R.id.NumDecimalInd) {
			inductance.putExtras(intent, myPackageName);
		} else if (ID == R.id.NumDecimalLF) {
			indFrequency.putExtras(intent, myPackageName);
		} else if (ID == R.id.NumDecimalLX) {
			indReactance.putExtras(intent, myPackageName);
		}

		// avvia l'activity
		startActivityForResult(intent, ID);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set the activity content from a layout resource
		setContentView(R.layout.reattanza);

		// sets the title
		setTitle(R.string.app_reattanza_name);

		// links the fields and sets the listeners
		capacitance = new ValueField("C", "F", "\n", false, this,
				(TextView) findViewById(R.id.NumDecimalCap), this);
		capFrequency = new ValueField(getString(R.string.freq), "Hz", "\n", false, this,
				(TextView) findViewById(R.id.NumDecimalCF), this);
		capReactance = new ValueField("Xc", "\u2126", "\n", false, this,
				(TextView) findViewById(R.id.NumDecimalCX), this);
		inductance = new ValueField("L", "H", "\n", false, this,
				(TextView) findViewById(R.id.NumDecimalInd), this);
		// The trailing space keeps this name distinct from capFrequency's. The choice dialogs
		// match the picked item by name with equals and test capFrequency first, so identical
		// names would make picking the inductor frequency recompute the capacitor frequency
		// instead.
		indFrequency = new ValueField(getString(R.string.freq) + " ", "Hz", "\n", false, this,
				(TextView) findViewById(R.id.NumDecimalLF), this);
		indReactance = new ValueField("Xl", "\u2126", "\n", false, this,
				(TextView) findViewById(R.id.NumDecimalLX), this);

		// linka i controlli grafici che non sono dei numericfield
		modeCheckBox = (CheckBox) findViewById(R.id.reattanza_check_mode);

		//imposta il listener del checkbox
		modeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The frequency must be copied before computeIndFromResonance, which reads
					// only indFrequency. Reversing the order would derive L from a stale
					// frequency.
					indFrequency.setValue(capFrequency.getValue());
					computeIndFromResonance();
					computeIndReactance();

					//disabilito le caselle delle reattanze come sorgente per calcoli
					capReactance.setEnabled(false);
					// In resonance mode the reactances follow from C, L and f, so their fields
					// stop acting as input sources.
					indReactance.setEnabled(false);
				} else {
					//abilito le caselle delle reattanze come sorgente per calcoli
					capReactance.setEnabled(true);
					indReactance.setEnabled(true);
				}
			}
		});

		// carica le preferenze
		loadPreferences();
		// The reactances are derived after loading the preferences, because they are not saved
		// themselves.
		computeCapReactance();
		computeIndReactance();

		initAds(savedInstanceState);
	}

}
