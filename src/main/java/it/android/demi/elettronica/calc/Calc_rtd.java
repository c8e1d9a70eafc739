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
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;

import java.util.ArrayList;

/**
 * RTD temperature measurement calculator.
 */
public class Calc_rtd extends CalcActivity implements View.OnClickListener {

	private ValueField Temp;
	private ValueField Res;
	private Spinner type;
	private int correction;

	/**
	 * Initialize this activity's input fields
	 */
	@Override
	protected void initInputs() {
		inputs = new ArrayList<>();
		inputs.add(new PrefBinding("rtd_T", Temp, 25f));
		inputs.add(new PrefBinding("rtd_Tipo", type, 0));
	}

	/**
	 * Called by android to handle onActivityResult of a SetValueDialog
	 *
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode,resultCode,data);
		if (requestCode == AppConstants.shareRequestCode ) return;
		if(resultCode == RESULT_OK){
			String PackageName = getPackageName();
			// A missing extra reads as 0.
			double comp_value = data.getDoubleExtra(PackageName + ".comp_value", 0);
			// Which field was set?
			int viewId = mergeRequestCode(R.id.Tval, requestCode);
			if (viewId == R.id.Tval)
			{
				if (Temp.setValue(comp_value)) calcR();
			}
			else
			{
				if (viewId == R.id.Rval)
				{
					if (Res.setValue(comp_value)) calcT();
				}
			}
		}
	}

	/**
	 * Handles onClick events of value text fields
	 * @param v View that accepted the click event (value text view)
	 */
	@Override
	public void onClick(View v) {
		String PackageName = getPackageName();
		Intent intent = new Intent(this, SetValueDialog.class);

		int viewId = v.getId();
		if (viewId == R.id.Tval)
		{	//Value to transform is T
			Temp.putDialogExtras(intent, PackageName);
		} 
		else
			if (viewId == R.id.Rval)
			{	//Value to transform is R
				Res.putDialogExtras(intent, PackageName);
			}
		// The view id is the request code, so onActivityResult can tell which field was edited.
		startActivityForResult(intent, viewId);
	}

	/**
	 * Updates the resistance value from the temperature value
	 */
	private void calcR(){
		// The polynomials below give a resistance ratio, which is scaled by 100 × correction. For
		// PT500, that is 500 Ω at ratio 1.
		int PT =100 * correction;
		double ris=0;
		double t=this.Temp.getValue();
		switch (this.type.getSelectedItemPosition())
		{
			case 0: //PT100
			case 1: //PT500
			case 2: //PT1000
				// Below 0 °C an extra t^3 and t^4 term is added. Example: t = 100 gives 1 +
				// 0.39083 − 0.005775 = 1.385055, so 138.5 Ω for PT100.
				if (t<0)//Range Negativo
					ris = evaluatePolynomial(t, 
							1, 
							0.0039083, 
							-5.775e-07, 
							4.18301e-10, 
							-4.18301e-12, 
							0, 
							0);
				else //Range positivo
					ris = evaluatePolynomial(t, 
							1,
							0.0039083, -5.775e-07, 0, 0, 0, 0);
				break;
			case 3: //cu53 - ramo positivo
				ris = evaluatePolynomial(t, 
						1,
						0.5485, 0.000665, 0, 2.805e-09, 0, -2e-15);
				break;
			case 4: //Ni60 - ramo positivo
				ris = evaluatePolynomial(t, 
						1,
						0.438, -2.998e-05, 8.329e-08, 0, 0, 0);
				break;
		}
		this.setFieldValue(Res, PT * ris);
	}
	/**
	 * Updates the temperature from the resistance value
	 */
	private void calcT(){
		double ris=0;
		double r = this.Res.getValue();
		// Brings the reading to a 100 Ω scale, so the branch limits 100 and 162 hold for every Pt
		// type. For PT500, 692.5 Ω becomes 138.5. correction is 0 until changeRange has run.
		r = r / correction;
		switch (this.type.getSelectedItemPosition())
		{
			case 0: //PT100
			case 1: //PT500
			case 2: //PT1000
				// Below 100 on this scale is below 0 °C.
				if (r < 100)//Range Negativo
					ris = evaluatePolynomial(r, -241.9921050829997, 2.218148875117266,
							0.002811753650321952, -9.491782682953716e-06,
							1.542493166853988e-08, 0, 0);
				else
					if (r >= 100 && r <= 162) //Range Posítivo//primo tratto
						ris = evaluatePolynomial(r, -249.60532544114395, 2.4467181052135842,
								0.0003185656534999373, 1.742152551152004e-06, 0, 0, 0);
					else
						ris = evaluatePolynomial(r, -244.29831709192956, 2.3354711230276464,
								0.0011404049358860625, -6.779544977999089e-07,
								2.0999959608803183e-09, 0, 0);
				break;
			case 3: //Cu53
				if (r <= 100)
					ris = evaluatePolynomial(r, -266.46167456285417, 4.230259560068171,
							-0.025769994990740914, 0.00012984854161723328,
							-2.8712947825628736e-07, 0, 0);
				else
					ris = evaluatePolynomial(r, -225.4093421097964, 2.780790308785429,
							-0.006244353739144696, 1.0746087082251681e-05,
							-9.518378208453401e-09, 0, 0);
				break;
			case 4: //Ni60
				if (r <= 100)//Range Negativo
					ris = evaluatePolynomial(r, -222.80754637505694, 2.1562345284192665,
							0.0008577739636933156, -1.094699223710892e-06,
							-2.983114636854183e-09, 0, 0);
				else //Range Positivo
					ris = evaluatePolynomial(r, -222.17508072360565, 2.135514445482194,
							0.0011173714961901342, -2.598898707731876e-06,
							4.900060575799741e-10, 0, 0);
				break;
		}
		this.setFieldValue(Temp, ris);
	}

	private double evaluatePolynomial(double x, double a, double b, double c, double d, double e,
			double f, double g) { 
		// Horner form of a + b·x + c·x² + d·x³ + e·x⁴ + f·x⁵ + g·x⁶.
		return a+x*(b+x*(c+x*(d+x*(e+x*(f+x*g)))));
	}


	/**
	 * Sets a ValueField's value with listening and updates disabled
	 * @param field Field to set value of
	 * @param Value value to set to
	 */
	private void setFieldValue(ValueField field, double Value)
	{
		// Listening and updates are switched off only around setValue, and both are set back to
		// true afterwards even if they were off before.
		field.setListening(false);
		field.setUpdateEnabled(false);
		field.setValue(Value);
		field.setListening(true);
		field.setUpdateEnabled(true);
	}

	/**
	 * Set field ranges and resistance scale according to spinner selection
	 */
	private void changeRange() {
		switch (this.type.getSelectedItemPosition())
		{
			case 0: //PT100
				correction = 1;
				this.Temp.setMin(-200, false);
				this.Temp.setMax(850, false);
				// The resistance limits scale with correction: PT500 and PT1000 use 5× and 10× the
				// PT100 limits.
				this.Res.setMin(18.5f, false);
				this.Res.setMax(391, false);
				break;
			case 1: //PT500
				correction = 5;
				this.Temp.setMin(-200, false);
				this.Temp.setMax(850, false);
				this.Res.setMin(92.5f, false);
				this.Res.setMax(1955, false);
				break;
			case 2: //PT1000
				correction = 10;
				this.Temp.setMin(-200, false);
				this.Temp.setMax(850, false);
				this.Res.setMin(185, false);
				this.Res.setMax(3910, false);
				break;
			case 3: //Cu53
				correction = 1;
				this.Temp.setMin(-60, false);
				this.Temp.setMax(230, false);
				this.Res.setMin(65, false);
				this.Res.setMax(269, false);
				break;
			case 4: //Ni60
				correction = 1;
				this.Temp.setMin(-200, false);
				this.Temp.setMax(300, false);
				this.Res.setMin(10.5f, false);
				this.Res.setMax(231, false);
				break;
		}
	}

	/**
	 * Called when activity is first created to initialize the activity.
	 * Sets up the ValueFields and Spinner, and updates values once preferences
	 * are loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtd);

		setTitle(R.string.calc_rtd);

		// Create a text field for temperature and resistance calculations
		Temp = new ValueField("T", "\u00B0C", "\n", true, this, 
				(TextView)(this.findViewById(R.id.Tval)), this);
		Res = new ValueField("R", "\u2126", "\n", false, this,
				(TextView)(this.findViewById(R.id.Rval)), this);

		// Create a spinner for RTD types
		type = (Spinner) this.findViewById(R.id.RTDSelect);

		// Temperature can go below zero, down to the -200 °C minimum set in changeRange.
		Temp.setListening(false);
		Temp.setAllowNegative(true);
		Temp.setDecimals(2);
		Res.setDecimals(2);

		// Populate spinner with text entries
		String[] array_spinner={"PT100","PT500","PT1000"};
		// Spinner positions are the type indexes read by changeRange, calcR and calcT.
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				changeRange();
				calcR();
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {}
		});

		// The saved type must be restored before changeRange reads the spinner position.
		loadPreferences();

		// Must run before calcR so that correction is set. With correction 0 the computed
		// resistance would be 0.
		changeRange();
		calcR();

		initAds(savedInstanceState);
	}
}
