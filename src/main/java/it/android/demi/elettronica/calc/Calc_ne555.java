/*
 * Calculates component values and timings for a 555 timer in three modes: astable (0), astable
 * without the high-duty limit (1) and monostable (2). The mode and E-series spinners, plus value
 * fields edited through SetValueDialog, drive the calculations. Clicking a field starts
 * SetValueDialog with that view's id as the request code. onActivityResult stores the returned
 * number and then recomputes either the outputs (frequency, duty, pulse time) or the resistors.
 * The shared mode holder picks the formulas in every compute method, and updateResultText rounds
 * R1/R2 to the selected E-series for display.
 */
package it.android.demi.elettronica.calc;

import static java.lang.Math.log;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

/**
 * Also acts as the click listener for every editable value field; the listener is passed to each
 * ValueField in onCreate.
 */
public class Calc_ne555 extends CalcActivity implements
		android.view.View.OnClickListener {

	/**
	 * Editable fields: resistances in ohms, capacitance in farads, frequency in Hz, duty cycle in
	 * percent and pulse time in seconds.
	 */
	private ValueField r1v, r2v, c1v, fv, hv, tv;
	/**
	 * Display-only fields holding the E-series rounded resistors, used only to format the result
	 * text.
	 */
	private ValueField r1norm, r2norm;
	private ImageView diagr;
	private TextView rest;

	/**
	 * True until the first series-spinner callback after onCreate, which the listener swallows so
	 * that setting the spinner's selection does not trigger a recalculation.
	 */
	private boolean init;
	private ESeries numser;
	
	/**
	 * Mode index shared with the spinner and preferences: 0 and 1 are astable variants, 2 is
	 * monostable.
	 */
	private IntHolder mode = new IntHolder(0);    
    private IntHolder series = new IntHolder(0);

	@Override
	protected void initInputs(){
		inputs=new ArrayList<PrefBinding>();
		inputs.add(new PrefBinding("ne_R1", r1v, 1e3f));
		inputs.add(new PrefBinding("ne_R2", r2v, 1e3f));
		inputs.add(new PrefBinding("ne_C1", c1v, 4.8e-6f));
		
		inputs.add(new PrefBinding("ne_Tipo", mode, 0));
		inputs.add(new PrefBinding("ne_Serie", series, 2));
	}

	/**
	 * Shows the diagram for the mode and enables only the fields that mode uses. In mode 0 the
	 * duty minimum is 50, because R1 = th/(ln2·C) − R2 is negative whenever th < tl. Mode 1 allows
	 * 0.
	 */
	private void updatemode() {
		switch (mode.value) {
		case 0:
			diagr.setImageResource(R.drawable.diagr_astable);
			fv.setEnabled(true);
			tv.setEnabled(false);
			r2v.setEnabled(true);
			hv.setEnabled(true);
    			hv.setMin(50);
			break;
		case 1:
			diagr.setImageResource(R.drawable.diagr_astable_nohigh);
			fv.setEnabled(true);
			tv.setEnabled(false);
			r2v.setEnabled(true);
			hv.setEnabled(true);
    			hv.setMin(0);
			break;
		case 2:
			diagr.setImageResource(R.drawable.diagr_monostable);
			fv.setEnabled(false);
			tv.setEnabled(true);
			r2v.setEnabled(false);
			hv.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the user, after C1 changes, which pair of values to keep. Only the C1 id fills the
	 * list, so any other id gives an empty dialog.
	 */
	private void showdialog(final int select) {
		ArrayList<CharSequence> stringlist = new ArrayList<CharSequence>();
		switch (mode.value) {
		case 0:
		default:
		   if (select == R.id.ne_c1) {
				stringlist.add(r1v.getLabel()+ ", " + r2v.getLabel());
				stringlist.add(fv.getLabel()+ ", " + hv.getLabel());
			}
			break;
		case 1:
		    if (select == R.id.ne_c1) {
				stringlist.add(r1v.getLabel()+ ", " + r2v.getLabel());
				stringlist.add(fv.getLabel()+ ", " + hv.getLabel());
			}
			break;
		case 2:
			if (select == R.id.ne_c1) {
				stringlist.add(r1v.getLabel());
				stringlist.add(tv.getLabel());
			}
			break;
		}
		final CharSequence[] namelist = stringlist
				.toArray(new CharSequence[0]);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.AVermantenere).setCancelable(false).setItems(namelist,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Items are routed by label prefix: a frequency item recalculates f and
						// duty, a pulse-time item recalculates t, and an R1 item recalculates the
						// resistors through computeFromFrequency.
						String choice = namelist[position].toString();
						if (choice.startsWith(fv.getLabel())){
							computeAstable();
						}else if (choice.startsWith(tv.getLabel())){
							computeMonostable();
						}else if (choice.startsWith(r1v.getLabel())){
							computeFromFrequency();
						}else if (choice.startsWith(c1v.getLabel())){
							onCapacitorChosen();
						}
					}
				}).show();
	}
	
	public void onCapacitorChosen(){
	}
	
	/**
	 * With R1 = R2 = 1 kΩ and C = 4.8 µF in mode 0: th = ln2·C·(R1+R2) ≈ 6.654 ms and tl ≈ 3.327
	 * ms. That gives f ≈ 100.2 Hz and duty ≈ 66.7 %. Mode 1 uses only R1 for th.
	 */
	public void computeAstable(){
        double thigh=0,tlow=0,period, freq, duty;     
        switch (mode.value) {
        case 0: 
            thigh=log(2)*c1v.getValue()*(r1v.getValue()+r2v.getValue());
            tlow=log(2)*c1v.getValue()*r2v.getValue();
            break;
        case 1:
            thigh=log(2)*c1v.getValue()*r1v.getValue();
            tlow=log(2)*c1v.getValue()*r2v.getValue();
            break;
        default:
            break;
        }
        period=tlow+thigh;
        freq=1/period;
        duty=thigh/period*100;
        fv.setValue(freq);
        hv.setValue(duty);
    }
	
	/**
	 * Solves for the resistors from f, duty and C. For example, 100 Hz at 60 % gives th = 6 ms and
	 * tl = 4 ms, so in mode 0 R2 ≈ 1202 Ω and R1 ≈ 1803 − 1202 ≈ 601 Ω. Mode 2 instead solves R1 =
	 * t/(1.1·C).
	 */
	public void computeFromFrequency(){
		double period, thigh, tlow;
		period = 1 / fv.getValue();
		thigh = period * hv.getValue() / 100;
		tlow = period - thigh;		
		switch (mode.value) {
		case 0:
			r2v.setValue(tlow / (log(2)*c1v.getValue()));
			// R2 must be set first because this line reads it back.
			r1v.setValue(thigh / (log(2)*c1v.getValue()) - r2v.getValue());						// r1 = th / (ln(2) * c) - r2
			break;
		case 1:
			r2v.setValue(tlow / (log(2)*c1v.getValue()));
			r1v.setValue(thigh / (log(2)*c1v.getValue()));
			break;
		case 2:			
			r1v.setValue(tv.getValue() / (1.1 * c1v.getValue()));
			break;			
		}
		updateResultText();		
	}

	public void computeMonostable(){		
		// Monostable pulse t = 1.1·R1·C1; 1 kΩ with 4.8 µF gives 5.28 ms.
		tv.setValue(r1v.getValue() * 1.1 * c1v.getValue());
	}

	/**
	 * The astable formulas leave both times at zero in mode 2, so the monostable case must be
	 * routed separately.
	 */
	public void computeOutput() {
		if (mode.value != 2)
			computeAstable();
		else
			computeMonostable();		
	}

	public void updateResultText() {
	    // ESeries.normalize leaves its result in the shared normalized field, so each value is
	    // read right after its own normalize call.
	    numser.normalize(r1v.getValue()); 
        r1norm.setValue(numser.normalized);
		switch (mode.value) {
		case 0:
		case 1:
		    numser.normalize(r2v.getValue());            
            r2norm.setValue(numser.normalized);
            rest.setText(getString(R.string.SerieNormalizzata) + "\n" +
                    r1norm.getDisplayText() + "  -  " + r2norm.getDisplayText()); break;
		case 2:
			rest.setText(getString(R.string.SerieNormalizzata) + "\n" +
             	    r1norm.getDisplayText()); break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		double num;
		// The share request code is excluded because it carries no value extra; a missing extra
		// reads as 0.0.
		if (requestCode!=AppConstants.shareRequestCode && resultCode == RESULT_OK) {
			num = data.getDoubleExtra(
					this.getPackageName() + ".comp_value", 0.0);
			int select = mergeRequestCode(R.id.ne_r1, requestCode);
			if (select == R.id.ne_r1) {
				r1v.setValue(num);
				computeOutput();
				updateResultText();
			} else if (select == R.id.ne_r2) {
				r2v.setValue(num);
				// R2 can only be edited in the astable modes, because updatemode disables it in
				// mode 2, so computeAstable is called directly.
				computeAstable();
				updateResultText();
			} else if (select == R.id.ne_c1) {
				c1v.setValue(num);
				// A new capacitance has no single dependent value, so the dialog decides which
				// values to recompute.
				showdialog(select);
			} else if (select == R.id.ne_f) {
				fv.setValue(num);
				computeFromFrequency();				
			} else if (select == R.id.ne_h) {
				hv.setValue(num);
				computeFromFrequency();
			} else if  (select == R.id.ne_t) {
				tv.setValue(num);
				computeFromFrequency();
			}
		}
	}

    @Override
	public void onClick(View view) {
		int select = view.getId();
		String pack = this.getPackageName();
		Intent intent = new Intent(this, SetValueDialog.class);
		if (select == R.id.ne_r1) {
			r1v.putIntentExtras(intent, pack);
		}
		else if (select == R.id.ne_r2) {
			r2v.putIntentExtras(intent, pack);
		}
		else if (select == R.id.ne_c1) {
			c1v.putIntentExtras(intent, pack);
		}
		else if (select == R.id.ne_f) {
			fv.putIntentExtras(intent, pack);
		}
		else if (select == R.id.ne_h) {
			hv.putIntentExtras(intent, pack);
		}
		else if(select == R.id.ne_t) {
			tv.putIntentExtras(intent, pack);
		}
		// The clicked view's id is the request code, which lets onActivityResult know which field
		// the value belongs to.
		startActivityForResult(intent, select);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ne_555);
		this.setTitle(R.string.MultivibratoreTimer);
		init = true;
		r1v = new ValueField("R1", "\u2126", "\n", false, this, (TextView) findViewById(R.id.ne_r1), this);
		r1norm = new ValueField("R1", "\u2126", " = ", true, this, null, null);
		r2v = new ValueField("R2", "\u2126", "\n", false, this, (TextView) findViewById(R.id.ne_r2), this);
		r2norm = new ValueField("R2", "\u2126", " = ", true, this, null, null);
		c1v = new ValueField("C1", "F", "\n", false, this, (TextView) findViewById(R.id.ne_c1), this);
		fv = new ValueField(getString(R.string.Frequenza), "Hz", "\n", false, this, (TextView) findViewById(R.id.ne_f), this);
		tv = new ValueField(getString(R.string.TempoImpulso), "s", "\n", false, this, (TextView) findViewById(R.id.ne_t), this);
		hv = new ValueField(getString(R.string.Dutycycle), "%", "\n", false, this, (TextView) findViewById(R.id.ne_h), this);
		hv.setMax(100);
		
		// These local spinners shadow the mode and series holder fields, which is why the holders
		// are reached through this. below.
		final Spinner mode = (Spinner) findViewById(R.id.ne_typedialog);
		final Spinner series = (Spinner) findViewById(R.id.comp_thickness);
		diagr = (ImageView) findViewById(R.id.ne_image);
		rest = (TextView) findViewById(R.id.ne_result);

		ArrayAdapter<CharSequence> adaptertype = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.TipoMultivibratore));
		adaptertype
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mode.setAdapter(adaptertype);

		ArrayAdapter<CharSequence> adapterseries = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, ESeries.seriesNames);
		adapterseries
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		series.setAdapter(adapterseries);
		
		//set default
        numser = new ESeries(ESeries.SeriesType.E24);
		// Sets the fallback series before preferences are loaded, so E-series index 2 applies when
		// nothing is stored.
		this.series.value=2;
		loadPreferences();
    	// The spinners are set from the loaded holders before their listeners are attached. numser
    	// is then switched to the loaded series.
    	mode.setSelection(this.mode.value);
    	series.setSelection(this.series.value);
    	numser.setSeries(this.series.value);
    	
    	// only when feature flag 0x20 is set
    	if ((FeatureFlags.getInstance().getFlags() & 0x20)>0) {
    	updatemode();
		computeOutput();
		init=false;
    	}
		updateResultText();

		series.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id){
				// Drops the callback caused by the initial setSelection. The first real user
				// choice after that is handled normally.
				if (init){
					init=false; 
					return;
				}
				
				Calc_ne555.this.series.value=position;
				numser.setSeries(position);				
				// Re-solving the resistors and then recomputing the outputs refreshes every value
				// for the new series.
				computeFromFrequency();
				computeOutput();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {			
			}

		});

		mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View selectedItemView, int position, long id) {				
				// Unlike the series listener, this runs on the initial selection too. That applies
				// the loaded mode's layout and values.
				Calc_ne555.this.mode.value=position;
				updatemode();
				computeOutput();
				updateResultText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		initAds(savedInstanceState);
	}

}
