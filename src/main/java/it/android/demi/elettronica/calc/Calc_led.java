/*
 * Sizes the series resistor for n identical LEDs on a supply voltage, or gives the LED current for
 * a resistor the user enters, plus the power in the resistor and in each LED. Values come either
 * from SetValueDialog, with the clicked view id as request code, or from a spinner of LEDs read
 * from ElectronicsDatabase whose forward voltage and current are copied into the fields. With the
 * checkbox set, the computed resistor is replaced by the nearest value from the E series picked in
 * the second spinner, and the resulting current is shown apart. onResume reloads the LED list, and
 * inputs and spinner positions are restored through PrefBinding.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.dialog.FeatureDialogs;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.EditLEDList;
import it.android.demi.elettronica.lib.ElectronicsDatabase;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.BooleanHolder;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

public class Calc_led extends CalcActivity implements View.OnClickListener {
	/**
	 * ledCurrentCalc shows the current obtained with the snapped resistor; ledPower and
	 * resistorPower are outputs only.
	 */
	private ValueField ledCurrent, ledCurrentCalc, ledPower, ledVoltage, supplyVoltage, ledCount, resistor, resistorPower;
	private Spinner ledSpinner;
	private ESeries resistorSeries;
	private CheckBox serialCheckBox;
    /**
     * serialSpinnerIndex is the chosen E series; ledSpinnerIndex is the LED list position, where 0
     * means no LED is chosen.
     */
    private IntHolder serialSpinnerIndex = new IntHolder(0), ledSpinnerIndex = new IntHolder(0);
    private BooleanHolder showAllFlag = new BooleanHolder(true); // per uso nella EditLEDList intent

    /* Lista uso Spinner */
    private ArrayList componentList;
    private ArrayAdapter componentAdapter;

	/* Elenco LED */
    private void showComponentPicker(){
		// The database is opened and closed around a single load; showAllFlag chooses the full LED
		// list or only custom ones.
		ElectronicsDatabase database = new ElectronicsDatabase(this);
		database.open();
		if(showAllFlag.value)
			database.loadLeds(componentList, true);
		else
			database.loadCustomLeds(componentList, true);
		database.close();
	}
    
    /* inputs */
    @Override
    protected void initInputs(){
    	inputs = new ArrayList<>();
    	inputs.add(new PrefBinding("led_Vf", ledVoltage, 2f));
    	inputs.add(new PrefBinding("led_If", ledCurrent, 0.01f));
    	inputs.add(new PrefBinding("led_Vcc", supplyVoltage, 5f));
    	inputs.add(new PrefBinding("led_ChkSerie", serialCheckBox, false));
        inputs.add(new PrefBinding("led_SpinSerie", serialSpinnerIndex, 2));
    	inputs.add(new PrefBinding("led_SpinLED", ledSpinnerIndex, 0));
    	inputs.add(new PrefBinding("led_NumLed", ledCount, 1f));
    	inputs.add(new PrefBinding("led_SpinLED_ShowAll", showAllFlag, true));
    }

	/* applica Vf e If del LED selezionato nella lista */
    public void applyComponent(int line){
		// An LED is applied only if Vcc − n·Vf stays positive; e.g. Vcc 5 V, three LEDs of 2 V
		// gives −1, so the message is shown and the selection falls back.
		double componentVoltage = ((ElectronicsDatabase.LedItem)componentList.get(line)).getForwardVoltage();
		// controlla se Vcc è sufficiente per gli n LED
		if(supplyVoltage.getValue() - ledCount.getValue() * componentVoltage <= 0){
			showSnackbar(getString(R.string.calc_msg_led_parallel));
			selectComponent(0); // deseleziona forzatamente
			return;
		}
		ledVoltage.setValue(componentVoltage);
		ledCurrent.setValue(((ElectronicsDatabase.LedItem)componentList.get(line)).getForwardCurrent());
	}

    public void selectComponent(int currentLine){
        // Position 0 means search for the first LED whose Vf and If match the fields; if none
        // matches the spinner stays on 0.
        if (currentLine == 0) {
			// Cerca un led che rientri in quanto inserito dall'utente.
            for (int idx=1; idx<componentList.size(); idx++) {
                ElectronicsDatabase.LedItem li = (ElectronicsDatabase.LedItem)componentList.get(idx);
                if (li.matchesVoltage(ledVoltage.getValue()) && li.matchesCurrent(ledCurrent.getValue())) {
                    currentLine = idx;
                    break;
                }
            }
        }
        ledSpinner.setSelection(currentLine, true);
    }

    public void refreshComponents() {
        // The list is rebuilt from the database each time and the adapter notified so the spinner
        // shows the new entries.
        componentList.clear();
        showComponentPicker();
		componentAdapter.notifyDataSetChanged();
        // The stored index can lie past the end if LEDs were removed meanwhile, so a matching LED
        // is searched for instead.
        if (ledSpinnerIndex.value >= componentList.size()) {
            selectComponent(0);
        } else {
			selectComponent(ledSpinnerIndex.value);
			ElectronicsDatabase.LedItem li = (ElectronicsDatabase.LedItem)componentList.get(ledSpinnerIndex.value);
			if(!li.matchesVoltage(ledVoltage.getValue()) || !li.matchesCurrent(ledCurrent.getValue())){
				/* Questo controllo rileva se il LED selezionato
                 * rientra ancora nei valori correnti di Vf e If.*/
				selectComponent(0);
			}
		}
    }

	/* ricalcolo: checked è l'id del campo modificato, 0 se nessuno */
	public void recalculate(int checked){
		// Only an edited resistor makes the current the output: e.g. (5 − 2·1)/150 = 0.02 A; the
		// checkbox is cleared because no snapping applies.
		if(checked == R.id.calc_erc_result){
            // R impostata: ricava la corrente del LED
        	ledCurrent.setValue((supplyVoltage.getValue() - ledVoltage.getValue()*ledCount.getValue()) / resistor.getValue());
            serialCheckBox.setChecked(false); // reset
			ledCurrentCalc.setEnabled(false);
		}else{
			// ricava R dalla corrente del LED
			resistor.setValue((supplyVoltage.getValue() - ledVoltage.getValue()*ledCount.getValue()) / ledCurrent.getValue());
			if(serialCheckBox.isChecked()){
				// Example: 3 V / 0.012 A = 250 Ω; the E24 neighbours are 240 and 270, so 240 Ω is
				// chosen.
				resistorSeries.findNearest(resistor.getValue());
				resistor.setValue(resistorSeries.snapped);
			}
			// Current through the resistor actually used, e.g. 3/240 = 0.0125 A; it equals
			// ledCurrent when no snapping took place.
			ledCurrentCalc.setValue((supplyVoltage.getValue() - ledVoltage.getValue()*ledCount.getValue()) / resistor.getValue());
		}
		// Powers are refreshed after both branches so they always follow the new R and current.
		updatePowerValues();
		// After a user edit the LED spinner is set to the first LED that matches the new values,
		// or to 'none'.
		if(checked != 0)
			selectComponent(0); // deseleziona forzatamente
	}

	/* Caso di aggiornamento dei soli valori per P(R) e P(LED). */
	public void updatePowerValues(){
		// With the checkbox set the snapped-resistor current is used, otherwise the entered
		// current.
		double ledCurrentFinal = 0;

		// controllo campo presente
		if(serialCheckBox.isChecked())
			ledCurrentFinal = ledCurrentCalc.getValue();
		else
			ledCurrentFinal = ledCurrent.getValue();

		// nuova P(R)
		resistorPower.setValue(resistor.getValue()*ledCurrentFinal*ledCurrentFinal); // Pr1
		// nuova P(LED)
		ledPower.setValue(ledVoltage.getValue()*ledCurrentFinal); // Pled1
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == AppConstants.shareRequestCode)
            return;
        // dal dialogo UdM è stato selezionato un valore da impostare
        if (resultCode != Activity.RESULT_OK)
            return;
        String ns = getPackageName();
        // Request code 1 comes from the LED-list button; only the show-all choice returns, and the
        // list is reloaded in onResume.
        if (requestCode == 1) { // ritorno da EditLEDList
        	showAllFlag.value = data.getBooleanExtra(ns + ".showall", true);
        } else {
            double d = data.getDoubleExtra(ns + ".comp_value", 0);
            // The request code is mapped back to the view id of the edited field.
            int id = mergeRequestCode(R.id.calc_erc_result, requestCode);
            if (id == R.id.calc_erc_result)
                resistor.setValue(d);
            else if(id == R.id.calc_quc_result) { // Vcc modifica
            	// A new Vcc is refused if it is below one LED's Vf or leaves Vcc − n·Vf ≤ 0; the
            	// field keeps its old value.
            	if(d < ledVoltage.getValue()){ // Vcc < V(LED)
                    showSnackbar(String.format(getString(R.string.calc_msg_led_vcc), supplyVoltage.getName(), ledVoltage.getName()));
				}else if(d - ledVoltage.getValue()*ledCount.getValue() <= 0){
                    showSnackbar(getString(R.string.calc_msg_led_parallel));
                }else
                    supplyVoltage.setValue(d);
            }else if(id == R.id.calc_qdc_result){ // V(LED) modifica
                // The same two checks for a new Vf, against the current Vcc and LED count.
                if(supplyVoltage.getValue() < d){ // Vcc < V(LED)
                    showSnackbar(String.format(getString(R.string.calc_msg_led_vcc), supplyVoltage.getName(), ledVoltage.getName()));
                }else if(supplyVoltage.getValue() - ledCount.getValue()*d <= 0){
                    showSnackbar(getString(R.string.calc_msg_led_parallel));
                }else
                    ledVoltage.setValue(d);
            }else if(id == R.id.calc_epc_result) // I(LED)
                ledCurrent.setValue(d);
            else if(id == R.id.calc_uiq_result){ // #LED modifica
                // The LED count is refused when the string would need at least the whole supply;
                // otherwise it is truncated to a whole number.
                if(supplyVoltage.getValue() - ledVoltage.getValue()*d <= 0){
                    showSnackbar(getString(R.string.calc_msg_led_parallel));
                }else
                    ledCount.setValue((int)d);
            }

			// Runs even when a value was refused, so outputs are recomputed from the kept inputs.
			recalculate(id);
        }
    }
    
    /* apertura SetValueDialog per il campo cliccato */
    @Override
    public void onClick(View v) {
        String packageName = getPackageName();
        Intent intent = new Intent(this, SetValueDialog.class);
        int id = v.getId();

        if (id == R.id.calc_erc_result)
            resistor.fillIntent(intent, packageName);
        else if(id == R.id.calc_quc_result)
            supplyVoltage.fillIntent(intent, packageName);
        else if(id == R.id.calc_qdc_result)
            ledVoltage.fillIntent(intent, packageName);
        else if(id == R.id.calc_epc_result)
            ledCurrent.fillIntent(intent, packageName);
        else if(id == R.id.calc_uiq_result)
        	ledCount.fillIntent(intent, packageName);

        // The view id is the request code, which onActivityResult maps back to the field.
        startActivityForResult(intent, id);
    }

    /* on resume (forza refresh lista) */
    @Override
    public void onResume(){
    	super.onResume();
    	// Reloads on every resume, so LEDs changed in EditLEDList appear and a stale selection is
    	// dropped.
    	refreshComponents();
    }

    /* OnCreate */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.calc_led);
        setTitle(R.string.calc_title_led);
        resistor = new ValueField("R", "\u2126", "\n", false,
        	this, (TextView) findViewById(R.id.calc_erc_result),this);
        supplyVoltage = new ValueField("Vcc", "V", "\n", false,
        	this, (TextView) findViewById(R.id.calc_quc_result),this);
        ledVoltage = new ValueField("Vf LED",
        	"V", "\n", false,this,
            (TextView) findViewById(R.id.calc_qdc_result),this);
        ledCurrent = new ValueField("If LED",
        	"A", "\n", false,
        	this, (TextView) findViewById(R.id.calc_epc_result),this);

        ledCurrentCalc = new ValueField("If "+getString(R.string.calc_led_serie),
        	"A", "\n", false,
        	this, (TextView) findViewById(R.id.calc_eledc_result),null);
        resistorPower = new ValueField("P(R)", "W", " = ", false,
        	this, (TextView) findViewById(R.id.calc_ecc_result_pr),null);
        ledPower = new ValueField("P("+getString(R.string.generic_led)+")", "W", " = ", false,
        	this, (TextView) findViewById(R.id.calc_ecc_result_ph),null);
        ledCount = new ValueField(getString(R.string.calc_led_num), "", "",false,
        this, (TextView) findViewById(R.id.calc_uiq_result),this,false);

        // E24 is only the starting series; setSeries replaces it from the spinner or the restored
        // index.
        resistorSeries = new ESeries(ESeries.SeriesType.E24);

        ledSpinner = (Spinner)findViewById(R.id.si_pre4);
        Spinner s2 = (Spinner)findViewById(R.id.si_pre5);
        serialCheckBox = (CheckBox)findViewById(R.id.checkBox4);

        // Prepara la lista con gli LED da database.
        componentList = new ArrayList();
        // The adapter wraps componentList itself, so clearing and refilling that list plus
        // notifyDataSetChanged updates the spinner.
        componentAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, componentList);
		componentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ledSpinner.setAdapter(componentAdapter);

		ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<>(this,
            	android.R.layout.simple_spinner_item,ESeries.seriesNames);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s2.setAdapter(adapter2);

		// caricamento impostazioni
		loadPreferences();

		// Ripristino I(LED) in serie.
        if(serialCheckBox.isChecked())
			ledCurrentCalc.setEnabled(true);
        else
            ledCurrentCalc.setEnabled(false);
        // Imposta selezione di sottocombo.
		s2.setSelection(serialSpinnerIndex.value);
		// Imposta selezione di combo.
		selectComponent(ledSpinnerIndex.value);
                
        // Se il flag 0x20 è attivo: ricalcola i campi
        if((FeatureFlags.getInstance().getFlags() & 0x20) > 0){
        	// The series must be set before recalculating because the series listener is not yet
        	// attached here.
        	resistorSeries.setSeries(serialSpinnerIndex.value);
        	recalculate(0);
        }
        
        // CALLBACK : Selezione LED.
		ledSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> pa, View v, int position, long id) {
				// Stored for persistence; position 0 leaves the fields as entered.
				ledSpinnerIndex.value = position;
				if(position != 0){ // Se != 'none' imposta, altrimenti si attende immissione dall'utente.
					applyComponent(position);
					recalculate(0);
				}
			}
			public void onNothingSelected(AdapterView<?> pa) { }
		});
		
		// CALLBACK : Selezione serie.
		s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> pa, View v, int position, long id) {
				serialSpinnerIndex.value = position;
				// The new series is applied before recalculating so snapping uses it.
				resistorSeries.setSeries(position);
				recalculate(0);
			}
            public void onNothingSelected(AdapterView<?> pa) { }
        });
		
		// CALLBACK : Modifica field led in serie checkbox.
		serialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// The separate current field is enabled only while snapping is on.
            	ledCurrentCalc.setEnabled(isChecked);
            	recalculate(0);
            }
        });
		
		// CALLBACK : Apri activity di lista LED.
		((Button)findViewById(R.id.calc_brc_result2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// While adHelper is set, a feature dialog opens instead of the LED list editor.
				if (adHelper != null) {
					FeatureDialogs.showFeatureDialog(Calc_led.this, true, "calc_led_add_btn");
				} else { // Altrimenti lancia activity elenco LED.
					String ns = getPackageName();
		            Intent i = new Intent(Calc_led.this, EditLEDList.class);
		            // imposta campo "visualizza tutti"
		            i.putExtra(ns + ".showall", showAllFlag.value);
		            // imposta variabili
		            i.putExtra(ns + ".vf",ledVoltage.getValue());
		            // Current Vf and If go to the editor along with the show-all choice.
		            i.putExtra(ns + ".if",ledCurrent.getValue());
		            // Code 1 is the value onActivityResult checks to read back the show-all
		            // choice.
		            startActivityForResult(i, 1);
				}
            }
        });
        // pubblicità
        initAds(b);
    }
}
