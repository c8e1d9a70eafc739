/*
 * Computes the corner or resonant frequency of first-order RC and RL filters and second-order RLC
 * filters, solves for one of R, L, C or frequency from the others, and plots the magnitude
 * response against log frequency. A value is entered through SetValueDialog, started from a field
 * button; onActivityResult stores it and then offers a dialog to pick which other quantity to
 * recompute. The spinners write filterType and filterMode, which the solvers, the button
 * visibility and the chart read. redrawChart turns the current values into poles, zeros and a
 * gain, and plotResponse samples them into an exact curve and an asymptotic curve.
 */
package it.android.demi.elettronica.calc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fima.chartview.ChartView;
import com.fima.chartview.LinearSeries;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.adapter.AxisLabelAdapter;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;
import it.android.demi.elettronica.utils.IntentUtil;

import java.util.ArrayList;

public class Calc_filtri extends CalcActivity implements View.OnClickListener{

	private ValueField resistor, inductor, capacitor, frequency;
	private ChartView chartView;
	private Spinner typeSpinner, modeSpinner;
	
	/**
	 * Mutable holders, so the same objects can be registered in initInputs for persistence and
	 * then updated by the spinner listeners; 0/1/2 select RC/RL/RLC, and filterMode 0 is low pass
	 * and 1 is high pass.
	 */
	private IntHolder filterType = new IntHolder(0);
	private IntHolder filterMode = new IntHolder(0);
	
	@SuppressWarnings("deprecation")
	private void updateButtonVisibility(){
		// A filterType outside 0..2 matches no branch and leaves the button visibility as it was.
		if (filterType.value==0){	//RC
			((Button)findViewById(R.id.button_inductor)).setVisibility(View.GONE);
			((Button)findViewById(R.id.button_resistor)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button_capacitor)).setVisibility(View.VISIBLE);
		}else 
		if (filterType.value==1){	//RL
			((Button)findViewById(R.id.button_inductor)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button_resistor)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button_capacitor)).setVisibility(View.GONE);
		}else 
		if (filterType.value==2){	//RLC
			((Button)findViewById(R.id.button_inductor)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button_resistor)).setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.button_capacitor)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Samples the magnitude on a log10 frequency grid from log_min to log_max, stepping by a
	 * hundredth of the span. Each pole or zero p contributes sqrt(re² + (im+f)²)/|p|, so every
	 * non-origin factor is 1 at f=0; a factor at the origin contributes f itself. For the
	 * asymptote, a factor adds ±20·log10(f/|p|) only above its corner |p|. Example: one pole
	 * {-1000,0}, k=1, f=10000 gives 1000/sqrt(1e6+1e8) ≈ 0.0995, about -20.04 dB, against -20 dB
	 * on the asymptote.
	 */
	private void plotResponse(LinearSeries series_out, LinearSeries series_in, double[][] poles, double[][] zeros, double k, double log_min, double log_max){
		for (double log_frequency = log_min; log_frequency<=log_max; log_frequency+= (log_max-log_min)/100){
			double frequency = Math.pow(10, log_frequency);
			double m_out=1;	//Modulo h(w), funzione di trasferimento 
			double m_in=0;	//Modulo asintotico [dB]
			for (int i = 0; i<zeros.length; i++){ //per ogni zero
				double m = Math.sqrt(Math.pow(zeros[i][0], 2)+Math.pow(zeros[i][1]+frequency, 2));	//Modulo del fattore
				double m_term =  Math.sqrt(Math.pow(zeros[i][0], 2)+Math.pow(zeros[i][1], 2));	
				// A zero at the origin has |p| = 0, so dividing by it is avoided and the factor is
				// taken as f, with a straight 20 dB per decade line through 0 dB at f=1.
				if (m_term==0){
					m_out*= frequency;
					m_in+= 20.0*Math.log(frequency)/Math.log(10);
				}else{
					m_out*= m/m_term;
					if (frequency>m_term ){
						m_in+= 20.0*Math.log(frequency/m_term)/Math.log(10);
					}
				}
			}
			for (int i = 0; i<poles.length; i++){
				double m = Math.sqrt(Math.pow(poles[i][0], 2)+Math.pow(poles[i][1]+frequency, 2));
				double m_term = Math.sqrt(Math.pow(poles[i][0], 2)+Math.pow(poles[i][1], 2));
				if (m_term==0){
					m_out/= frequency;
					m_in-=  20.0*Math.log(frequency)/Math.log(10);
				}else{
					// At the corner the factor is sqrt(2), so a single real pole gives 0.7071,
					// about -3.01 dB. The asymptote stays at 0 there because the test is strictly
					// greater.
					m_out/= m/m_term;
					if (frequency>m_term){
						m_in-= 20.0*Math.log(frequency/m_term)/Math.log(10);
					}
				}
			}
			
			// k restores the pass-band level; for the high pass, the origin zeros grow as f^n
			// while the normalised poles grow as f^n/|p1…pn|.
			m_out =  k*m_out;
			m_in =  m_in + 20.0*Math.log(k)/Math.log(10);

			// With no exact series, only the asymptote is filled; a null series_in is skipped in
			// both branches.
			if (series_out==null){
				if (series_in!=null)
					series_in.addPoint(new LinearSeries.LinearPoint(log_frequency, m_in));	//In dB
			}else{
				series_out.addPoint(new LinearSeries.LinearPoint(log_frequency, 20.0*Math.log(m_out)/Math.log(10)));	//In dB
				if (series_in!=null)
					series_in.addPoint(new LinearSeries.LinearPoint(log_frequency, m_in));	//In dB
			}
		}
	}
	
	private void redrawChart(){
		// qSeries holds the exact curve in dB and kSeries the thinner asymptote.
		LinearSeries qSeries = new LinearSeries();
		qSeries.setLineColor(ContextCompat.getColor(this, R.color.primary));
		qSeries.setLineWidth(IntentUtil.dpToPx(this, 2));
		LinearSeries kSeries = new LinearSeries();
		kSeries.setLineColor(0xff777777);
		kSeries.setLineWidth(IntentUtil.dpToPx(this, 1));
		// In night mode the grid is darker and the asymptote is drawn near white instead of grey.
		boolean IS_DARK_THEME = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)==Configuration.UI_MODE_NIGHT_YES;
		if (IS_DARK_THEME){
			chartView.setGridLineColor(0xff616161);
			kSeries.setLineColor(0xffeeeeee);
		}
		
		double f_n, log_max, log_min;
		double[][] poles;			//Deve essere sempre negativa
		double[][] zeros = new double[0][];
		double k = 1.0d;			//Per ottenere il valore corretto [dB]
		// Types 0 and 1 share the same single real pole at -f_n, so RC and RL differ here only in
		// how frequency was solved.
		if (filterType.value ==0 || filterType.value ==1){	//1st order
			f_n = frequency.getValue();
			poles = new double[][]{  	//Poli
					{-f_n, 0}
			};
			if (filterMode.value==0){	//Passa basso
				zeros = new double[][]{  	//Zeri
				};
				k =1.0d;
			}else{	//Passa alto
				zeros = new double[][]{  	//Zeri
						{0, 0}
				};
				// With zero {0,0} and pole {-f_n,0}, high frequencies give f·(f_n/f)/f_n = 1, i.e.
				// 0 dB. Example f_n=1000: at f=1000 the magnitude is 1000·0.7071/1000 = 0.7071.
				k =1.0d/(f_n);	//zeri/poli
			}
				
			// Spans two decades each side of the corner's decade; f_n=1000 gives 1..5, a width of
			// 4 that the widening loop leaves alone.
			log_max = Math.floor(Math.log(f_n)/Math.log(10))+2;
			log_min = Math.floor(Math.log(f_n)/Math.log(10))-2;		//in Hz
		}else{	//2nd order
			f_n = frequency.getValue();	//in Hz
			// Damping ratio from R, L and C. With zeta >= 1 the poles are the real pair -f_n(zeta
			// ± sqrt(zeta²-1)), with the larger magnitude first; below 1 they are a complex pair
			// with real part -f_n·zeta. In both cases the product of their magnitudes is f_n²,
			// which is why the high pass uses k = 1/f_n².
			final double zeta = (resistor.getValue()/2)*Math.sqrt(capacitor.getValue()/inductor.getValue());
			if (zeta>=1){
				poles = new double[][]{  	//Poli
						{-f_n*(zeta+Math.sqrt(zeta*zeta-1)), 0},
						{-f_n*(zeta-Math.sqrt(zeta*zeta-1)), 0}
				};
			}else{
				poles = new double[][]{  	//Poli
						{-f_n*zeta, f_n*Math.sqrt(1-zeta*zeta)},
						{-f_n*zeta, -f_n*Math.sqrt(1-zeta*zeta)}
				};
			}
			if (filterMode.value==0){	//Passa basso
				zeros = new double[][]{  	//Zeri
				};
				k =1.0d;
			}else{	//Passa alto
				zeros = new double[][]{  	//Zeri
						{0, 0},
						{0, 0}
				};
				k =1.0d/(f_n*f_n);	//zeri/poli
			}
			
			// The upper limit follows whichever is larger, the first pole's real magnitude or f_n,
			// and adds two decades.
			double grads = Math.max(-poles[0][0], f_n);	//maggiore
			log_max = Math.floor(Math.log(grads)/Math.log(10))+2;
			
			// A zero real part on the second pole, as when zeta is 0, would make log10 of 0
			// infinite, so the lower limit is mirrored from log_max instead.
			if (poles[1][0]==0){
				if (log_max>0)
					log_min = -log_max;
				else
					log_min = 2*log_max;
			}else{
				// Otherwise the lower limit sits two decades under the smaller of the second
				// pole's real magnitude and f_n.
				grads = Math.min(-poles[1][0], f_n);	//minore
				log_min = Math.floor(Math.log(grads)/Math.log(10))-2;
			}
		}
		// Shifts the window up so it ends at 0 and keeps its width.
		if (log_max<0){
			// Example: -6..-1 becomes -5..0.
			log_min-= log_max;
			log_max=0;
		}
		//Allarga l'intervallo finche' non e' multiplo di 4 o almeno 12 decadi
		while(((log_max-log_min)%4)!=0&&(log_max-log_min)<12)
			log_max+=1;
		plotResponse(qSeries, kSeries, poles, zeros, k, log_min, log_max);
		// Previous curves are cleared so each redraw shows only the current filter.
		chartView.clearSeries();
		chartView.addSeries(kSeries);
		chartView.addSeries(qSeries);
		chartView.setLeftLabelAdapter(new AxisLabelAdapter(this, AxisLabelAdapter.Orientation.VERTICAL));
		chartView.setBottomLabelAdapter(new AxisLabelAdapter(this, AxisLabelAdapter.Orientation.HORIZONTAL));
	}
	
	/**
	 * Offers only the quantities that enter the current type's frequency formula, minus the one
	 * just entered: R is left out for RLC, L for RC and C for RL. The dialog cannot be cancelled,
	 * so a selection is always made; the choice is matched back to its field by comparing labels.
	 */
	private void showValuePicker(int excludedId){
		final ArrayList<CharSequence> labels_out = new ArrayList<CharSequence>();
		if (!(excludedId==R.id.button_resistor || filterType.value==2))
			labels_out.add(resistor.getLabel());
		if (!(excludedId==R.id.button_inductor || filterType.value==0))
			labels_out.add(inductor.getLabel());
		if (!(excludedId==R.id.button_capacitor || filterType.value==1))
			labels_out.add(capacitor.getLabel());
		if (!(excludedId==R.id.button_frequency))
			labels_out.add(frequency.getLabel());
		final CharSequence[] labels = labels_out.toArray(new CharSequence[0]);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Calc_filtri.this).setTitle(R.string.variable_tosolve).setCancelable(false);
		dialogBuilder.setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (labels[which].equals(frequency.getLabel())){
					solveFrequency();
				}else if(labels[which].equals(resistor.getLabel())){
					solveResistor();
				}else if(labels[which].equals(capacitor.getLabel())){
					solveCapacitor();
				}else if(labels[which].equals(inductor.getLabel())){
					solveInductor();
				}
			}
		}).show();
	}
	
	@Override
	protected void initInputs(){
		// Frequency has no binding here; its value comes from solveFrequency. The defaults are
		// 1000 Ω, 220 µF, 1 µH, RC and low pass.
		inputs = new ArrayList<PrefBinding>();
		inputs.add(new PrefBinding("filt_R", resistor, 1000f));	
		inputs.add(new PrefBinding("filt_C", capacitor, 0.00022f));	
		inputs.add(new PrefBinding("filt_L", inductor, 0.000001f));	
		inputs.add(new PrefBinding("filt_Tipo", filterType, 0));	
		inputs.add(new PrefBinding("filt_Tipo_type", filterMode, 0));
	}
	
	public void solveCapacitor(){
		// RC: C = 1/(2πfR); RLC: C = 1/(L(2πf)²). Example f=1000, R=1000 gives about 159.2 nF. RL
		// has no capacitor, so nothing changes.
		if (filterType.value==0){
			capacitor.setValue(1.0/((2.0 * Math.PI) * frequency.getValue() * resistor.getValue()));
		}else if(filterType.value==2){
			capacitor.setValue(1.0/(inductor.getValue() * (frequency.getValue() * (2.0 * Math.PI)) * (frequency.getValue() * (2.0 * Math.PI))));
		}
	}
	public void solveFrequency(){
		// RC: 1/(2πRC), RL: R/(2πL), RLC: 1/(2π√(LC)). Example with the defaults R=1000 and C=220
		// µF: 1/(2π·0.22) ≈ 0.723 Hz. The chart is then redrawn because its window and poles
		// depend on f_n.
		if (filterType.value==0){
			frequency.setValue(1.0/((2.0 * Math.PI) * resistor.getValue() * capacitor.getValue()));
		}else if(filterType.value==1){
			frequency.setValue(resistor.getValue()/((2.0 * Math.PI) * inductor.getValue()));
		}else if (filterType.value == 2){
			frequency.setValue(1.0/((2.0 * Math.PI) * Math.sqrt(inductor.getValue() * capacitor.getValue())));
		}
		redrawChart();
	}
	public void solveInductor(){
		// RL: L = R/(2πf); RLC: L = 1/(C(2πf)²); RC has no inductor.
		if (filterType.value==1){
			inductor.setValue(resistor.getValue()/((2.0 * Math.PI) * frequency.getValue()));
		}else if (filterType.value == 2){
			inductor.setValue(1.0/(capacitor.getValue() * (frequency.getValue() * (2.0 * Math.PI)) * (frequency.getValue() * (2.0 * Math.PI))));
		}
	}
	public void solveResistor(){
		// RC: R = 1/(2πfC); RL: R = 2πfL. RLC has no branch because R does not enter its resonant
		// frequency.
		if (filterType.value==0){
			resistor.setValue(1.0/((2.0 * Math.PI) * frequency.getValue() * capacitor.getValue()));
		}else if(filterType.value==1){
			resistor.setValue(frequency.getValue() * (inductor.getValue() * (2.0 * Math.PI)));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results and cancelled or failed dialogs leave every field unchanged.
		if (requestCode ==AppConstants.shareRequestCode||resultCode!=RESULT_OK)
			return;
		
		// A missing extra yields 0.
		double value = data.getDoubleExtra(getPackageName()+".comp_value", 0);
		
		// onClick starts the dialog with the button id as request code; mergeRequestCode is
		// combined with the capacitor id to recover the id that is compared below.
		int buttonId = mergeRequestCode(R.id.button_capacitor,requestCode);
		
		if (buttonId ==R.id.button_capacitor){
			capacitor.setValue(value);
		}else if(buttonId ==R.id.button_inductor){
			inductor.setValue(value);
		}else if(buttonId ==R.id.button_resistor){
			resistor.setValue(value);
		}else if(buttonId ==R.id.button_frequency){
			frequency.setValue(value);
			// Only a new frequency redraws at once; the other fields wait for the quantity chosen
			// in the picker to be solved.
			redrawChart();
		}
		
		// The just-entered field is excluded, so the user picks which remaining quantity to
		// recompute from it.
		showValuePicker(buttonId);
	}

	@Override
	public void onClick(View v) {
		String packageName = getPackageName();
		Intent i = new Intent(this, SetValueDialog.class);
		int buttonId = v.getId();
		if (buttonId==R.id.button_capacitor){
			capacitor.fillIntent(i, packageName);
		}else if (buttonId==R.id.button_inductor){
			inductor.fillIntent(i, packageName);
		}else if (buttonId==R.id.button_resistor){
			resistor.fillIntent(i, packageName);
		}else if (buttonId==R.id.button_frequency){
			frequency.fillIntent(i, packageName);
		}
		// The button id doubles as request code and is recovered in onActivityResult.
		startActivityForResult(i, buttonId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc_filtri);
		
		setTitle(R.string.filtri);
    	// Each ValueField is bound to its button TextView and registers this activity as its click
    	// listener.
    	resistor = new ValueField("R", "\u2126", "\n", false, this, (TextView)findViewById(R.id.button_resistor), this);
    	inductor = new ValueField("L", "H", "\n", false, this, (TextView)findViewById(R.id.button_inductor), this);
    	capacitor = new ValueField("C", "F", "\n", false, this,(TextView)findViewById(R.id.button_capacitor), this);
    	frequency = new ValueField(getString(R.string.frequency), "Hz", "\n", false, this, (TextView)findViewById(R.id.button_frequency), this);
		chartView = (ChartView) findViewById(R.id.chartView);
		
		typeSpinner = (Spinner)findViewById(R.id.spinnerType);
		modeSpinner = (Spinner)findViewById(R.id.spinnerModel);
		
		String[] spinnerArray =  getResources().getStringArray(R.array.spinner_filter_type);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(spinnerArrayAdapter);
		
		String[] spinnerArrayModel =  getResources().getStringArray(R.array.spinner_type);
		ArrayAdapter<String> spinnerArrayAdapterModel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArrayModel);
		spinnerArrayAdapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(spinnerArrayAdapterModel);

    	// Stored values are loaded before the spinner selections are set, so the spinners show the
    	// persisted type and mode.
    	loadPreferences();
    	typeSpinner.setSelection(filterType.value);
    	modeSpinner.setSelection(filterMode.value);
    	// When bit 0x20 of the feature flags is set, the visibility, frequency and chart are
    	// brought up to date before the listeners are attached.
    	if ((FeatureFlags.getInstance().getFlags() & 0x20)>0){
			updateButtonVisibility();
			solveFrequency();
		}
    	
    	typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    @Override
    	    public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
    	        // A type change alters both the visible fields and the frequency formula, so it
    	        // recomputes the frequency, which also redraws.
    	        filterType.value = pos;
    	        updateButtonVisibility();
    			solveFrequency();
    	    }
    	    @Override
    	    public void onNothingSelected(AdapterView<?> av) { }
    	});
    	modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	    @Override
    	    public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
    	        // The mode does not affect any frequency formula, so only the chart is rebuilt.
    	        filterMode.value = pos;
    	        redrawChart();
    	    }
    	    @Override
    	    public void onNothingSelected(AdapterView<?> av) { }
    	});
    	
		initAds(savedInstanceState);
	}

}
