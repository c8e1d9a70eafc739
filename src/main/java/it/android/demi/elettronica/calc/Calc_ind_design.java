/*
 * Works out the inductance of a solenoid from its diameter, length, turn count and core
 * permeability, or solves one of those back from a chosen inductance. Tapping a field opens
 * SetValueDialog with that field's view id as the request code. onActivityResult writes the
 * returned number into the matching field and passes the id to solve. Editing the inductance asks
 * which quantity to solve for; editing any other field recomputes the inductance. The spinner
 * position, held in mode, picks between the permeability formula (0) and an inch-based air-core
 * formula in microhenries (1); area is always derived from diameter.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

public class Calc_ind_design extends CalcActivity implements View.OnClickListener{
	// permeabilità magnetica del vuoto (4*pi*10^-7)
	private static final double MU_0 = Math.pow(10.0, -7.0) * 12.566370614359172;
	/**
	 * area has no click listener and is only written by the code, always as π·d²/4 of the current
	 * diameter.
	 */
	private ValueField inductance, area, diameter, length, turns, coreMu;
	/**
	 * Spinner position and persisted preference: 0 uses MU_0 and coreMu, 1 uses the inch formula,
	 * which ignores coreMu.
	 */
	private IntHolder mode = new IntHolder(0);
	
	/* bottoni opzioni */
    private void solve(int id){
    	// Only an edited inductance leads to solving for another quantity; every other id just
    	// recomputes the inductance from the inputs.
    	if(id == R.id.calc_r_result2){
    		final ArrayList<CharSequence> solvableElems = new ArrayList<>();
        	solvableElems.add(diameter.getName());
    		solvableElems.add(length.getName());
    		solvableElems.add(turns.getName());
    		// coreMu is offered only in mode 0 because the mode 1 formula has no permeability
    		// term.
    		if(mode.value == 0){
    			solvableElems.add(coreMu.getName());
			}
    		// The listener indexes this array with which, and the solve methods match the chosen
    		// text against each field's name.
    		final CharSequence[] options = solvableElems.toArray(new CharSequence[solvableElems.size()]);
    		
    		new AlertDialog.Builder(this) 
        	.setTitle(R.string.calc_title_result)
        	.setCancelable(false)
        	.setItems(options, new DialogInterface.OnClickListener() {
            	// Mode is read when the user picks, not when the dialog was built.
            	@Override public void onClick(DialogInterface dialog, int which) {  
	        		if (mode.value == 1) {
						solveGeometric(options[which]);
					} else if (mode.value == 0){
						solveStandard(options[which]);
					}
	            }
	        }).show();
    	} else
			computeInductance();
    }

    private void computeInductance(){
    	// Example with the default 0.01 m diameter: π·0.01²/4 ≈ 7.854e-5 m².
    	area.setValue((diameter.getValue()*Math.PI*diameter.getValue())/4f);
    	if(mode.value == 0){
    		// L = μ0·μr·N²·A/l; defaults (μr 1, N 10, A 7.854e-5, l 0.02) give ≈ 4.93e-7 H.
    		inductance.setValue((MU_0*coreMu.getValue()*turns.getValue()*turns.getValue()*area.getValue())/length.getValue());
    	}else if(mode.value == 1){
			double a = diameter.getValue()/0.0254; // do prima in pollici
			double len = length.getValue()/0.0254; // do prima in pollici
			// d²·N²/(18d+40l) with d and l in inches gives microhenries, hence the division by
			// 1e6; defaults give 0.155·100/38.58 ≈ 0.40 µH ≈ 4.0e-7 H.
			inductance.setValue((a*a*turns.getValue()*turns.getValue())/(18f*a+40f*len)/1e6);
    	}
    	
    }

    /* solve Mode Standard */
    private void solveStandard(CharSequence what){
        if(what.equals(diameter.getName())){
        	// Area must be set first, because the diameter is then taken from it as 2·√(A/π).
        	area.setValue(inductance.getValue()*length.getValue()/(MU_0*coreMu.getValue()*turns.getValue()*turns.getValue()));
        	diameter.setValue(Math.sqrt(area.getValue()/Math.PI)*2f);
        }else if(what.equals(length.getName())){
			// Uses the area already stored, i.e. the one derived from the current diameter.
			length.setValue((MU_0*coreMu.getValue()*turns.getValue()*turns.getValue()*area.getValue())/inductance.getValue());
        }else if(what.equals(turns.getName())){
			// The result is not rounded, so a fractional turn count can come out.
			turns.setValue(Math.sqrt((inductance.getValue()*length.getValue())/(MU_0*coreMu.getValue()*area.getValue())));
        }else if(what.equals(coreMu.getName())){
			coreMu.setValue(inductance.getValue()*length.getValue()/(MU_0*area.getValue()*turns.getValue()*turns.getValue()));
        }
    }

	/* solve Modo Geometrico */
    private void solveGeometric(CharSequence what){
    	// The inch formula needs inputs in inches and inductance in microhenries, so all four are
    	// converted before any branch.
    	double a = diameter.getValue()/0.0254;// do prima in pollici
		double len = length.getValue()/0.0254;// do prima in pollici
		double d = inductance.getValue()*1e6; // do prima in micro henry
		double N = turns.getValue();

    	 if(what.equals(diameter.getName())){
			 // Positive root of N²·a² − 18·d·a − 40·d·len = 0, solved for the diameter a in
			 // inches.
			 diameter.setValue((9*d + Math.sqrt(d*d*81 + d*40f*len*N*N))/(N*N));
     		 // The inch value is converted to metres in place, and the area is refreshed so it
     		 // matches the new diameter.
     		 diameter.setValue(diameter.getValue()*0.0254); // da pollici a metri
		 	 area.setValue((diameter.getValue()*Math.PI*diameter.getValue())/4f);
         }else if(what.equals(length.getName())){
     		 // The same formula rearranged for length: (a²N² − 18·a·d)/(40·d), in inches until the
     		 // next line.
     		 length.setValue((a*a*N*N - a*18f*d)/(d*40f));
     		 length.setValue(length.getValue()*0.0254); // da pollici a metri
         }else if(what.equals(turns.getName())){
			// Solves d = a²N²/(18a+40len) for N; the result stays unrounded.
			turns.setValue(Math.sqrt((18f*a+40f*len)*d)/a);
         }
    }

	/* Abilita o meno campo 'permeabilità nucleo' */
	private void updateCoreMuEnabled(){
		// Keeps the permeability field disabled whenever the formula in use ignores it.
		if(mode.value == 1)
			coreMu.setEnabled(false);
		else
			coreMu.setEnabled(true);
	}

    /* inputs */
    @Override
    protected void initInputs(){
    	// Defaults: 10 mm diameter, 20 mm length, 10 turns, μr 1, mode 1. Inductance is not stored
    	// and is recomputed from these.
    	inputs = new ArrayList<>();
    	inputs.add(new PrefBinding("Ind_design_d", diameter, 0.01f));
    	inputs.add(new PrefBinding("Ind_design_l", length, 0.02f));
    	inputs.add(new PrefBinding("Ind_design_n", turns, 10f));
    	inputs.add(new PrefBinding("Ind_design_p", coreMu, 1f));
    	inputs.add(new PrefBinding("Ind_design_spin", mode, 1));
    }

	/* risultato del dialogo di impostazione valore */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Results from the share request carry no value to apply.
    	if(requestCode == AppConstants.shareRequestCode)
    		return;
        // dal popup è stato selezionato un valore da impostare
        if (resultCode != Activity.RESULT_OK)
            return;
        String ns = getPackageName();
        // The dialog returns its value under the package-prefixed key; 0 if absent.
        double d = data.getDoubleExtra(ns + ".comp_value", 0);
        // The request code is mapped back to the view id that launched the dialog, which chooses
        // the field.
        int id = mergeRequestCode(R.id.calc_r_result1, requestCode);
        if (id == R.id.calc_r_result1)
        	diameter.setValue(d);
        else if (id == R.id.calc_rd_result)
        	length.setValue(d);
        else if (id == R.id.calc_e_result)
			turns.setValue(d);
        else if (id == R.id.calc_im_result)
			coreMu.setValue(d);
        else if (id == R.id.calc_r_result2)
        	inductance.setValue(d);
        // Passing the id on decides between the solve dialog (inductance) and a plain recompute.
        solve(id);
    }

	/* apertura SetValueDialog */
    @Override
    public void onClick(View v) {
        String ns = getPackageName();

        Intent i = new Intent(this, SetValueDialog.class);

        int id = v.getId();
        if (id == R.id.calc_r_result1)
        	diameter.fillIntent(i, ns);
        else if (id == R.id.calc_rd_result)
        	length.fillIntent(i, ns);
        else if (id == R.id.calc_e_result)
			turns.fillIntent(i, ns);
        else if (id == R.id.calc_im_result)
			coreMu.fillIntent(i, ns);
        else if (id == R.id.calc_r_result2)
        	inductance.fillIntent(i, ns);
        // The view id serves as the request code so onActivityResult can route the value.
        startActivityForResult(i, id);
    }

    /* onCreate */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.calc_ind_design);
        setTitle(R.string.calc_title_ind_design);
        diameter = new ValueField(getString(R.string.generic_solenoid_diameter), "m", "\n",
            false, this, (TextView)findViewById(R.id.calc_r_result1),this);
        length = new ValueField(getString(R.string.generic_solenoid_length), "m", "\n",
            false, this, (TextView)findViewById(R.id.calc_rd_result),this);
        turns = new ValueField(getString(R.string.generic_solenoid_turns), "", "\n",
            false, this, (TextView)findViewById(R.id.calc_e_result),this);
        coreMu = new ValueField(getString(R.string.generic_perms), "", "\n",
            false, this, (TextView)findViewById(R.id.calc_im_result),this);
        inductance = new ValueField("L", "H", "\n",
            false, this, (TextView)findViewById(R.id.calc_r_result2),this);
        area = new ValueField(getString(R.string.generic_area), "m\u00b2", " = ",
            true, this, (TextView)findViewById(R.id.calc_p_result),null);
        area.setUsePrefix(false);   // a prefix on m² would read as a power of 1000 of m, not of m²

        Spinner s2 = (Spinner)findViewById(R.id.si_pre1);
        ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(this,
            android.R.layout.simple_spinner_item,this.getResources().getStringArray(R.array.inductor_methods));
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2.setAdapter(adapter2);

        // caricamento impostazioni
        loadPreferences();
        // combo
        s2.setSelection(mode.value);
        // ricalcolo iniziale se il flag 0x20 è attivo
        if ((FeatureFlags.getInstance().getFlags() & 0x20) > 0) {
            // The enabled state is set before computing so the core field matches the restored
            // mode.
            updateCoreMuEnabled();
            computeInductance();
        }
        s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> pa, View v, int position, long id) {
            	// The new mode is applied at once: the core field is toggled and inductance
            	// recomputed with the current inputs.
            	mode.value = position;
            	updateCoreMuEnabled();
            	computeInductance();
            }
            public void onNothingSelected(AdapterView<?> pa) { }
        });
        // pubblicità
        initAds(b);
    }
}
