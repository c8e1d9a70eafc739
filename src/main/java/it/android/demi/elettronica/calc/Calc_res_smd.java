package it.android.demi.elettronica.calc;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.ValueField;

import java.util.ArrayList;
import java.util.Locale;

/**
 * SMD resistor code calculator activity.
 * Decodes 1 to 4-character numeric SMD resistor codes and 3-character SMD resistor codes with letters.
 */
public class Calc_res_smd extends CalcActivity {

	private ValueField resistenza;
	private EditText code;
	private CheckBox underlined;
	private TextView lblRes;
	private Button calc;


	/**
	 * Calculate resistance value for letter codes
	 * @return Formatted resistance with tolerance, or empty string if the code is not valid
	 */
	private String decodeLetterCodeValue()
	{
		// There are 2 kinds of letter codes:
		// 1. One where the first character is a letter (the multiplier) and
		//    the second through third characters are digits.
		//    The digits select a standard value from the 2, 5 or 10 percent tables.
		// 2. One where the first two characters are digits and the third character is a letter (the multiplier).
		//    In this code system, the resistor value is for resistors having a 1 percent tolerance,
		//    where the digits indicate the standard resistor value.
		String resString = code.getText().toString();
		// An underlined code is read with a leading "R", so "47" becomes "R47".
		if (underlined.isChecked()) resString = "R" + resString;
		resString = resString.toUpperCase(Locale.US);
		int resLength = resString.length();

		// Try to read a 3-character SMD code with letters
		if (resLength!=3) return "";

		resLength = resString.length()-1;

		// Check for case 2
		char multiplier = resString.charAt(resLength);
		int digit2value = 0;
		double mantissa;
		String tolerance;
		double multFactor;
		if (Character.isLetter(multiplier))
		{
			try {
				digit2value = Integer.parseInt(resString.substring(0,resLength));
				// Valid index is 1..96.
				if ((digit2value == 0) | (digit2value > 96)) return "";
			} catch (NumberFormatException e) {
				return "";
			}

			// V = 10^((Val - 1)/96)
			mantissa = Math.pow(10.0d, ((double)(digit2value-1))/96.0d)*100.0d;
			tolerance = " 1%";
		}
		else
		{
			// Check for case 1
			multiplier = resString.charAt(0);
			if (!Character.isLetter(multiplier))
			{
				return "";
			}
			else
			{
				try {
					// Reads the two characters after the leading letter.
					digit2value = Integer.parseInt(resString.substring(1,1+resLength));
				} catch (NumberFormatException e) {
					return "";
				}
				// Valid index is 1..60. 1..24 read e24Mantissas[0..23], 25..48 read the same
				// entries again with 5% tolerance, and 49..60 read e12Mantissas[0..11].
				if ((digit2value == 0) | (digit2value > 60)) return "";
				if (digit2value <= 24) // use 2 percent table
				{
					mantissa = ESeries.e24Mantissas[digit2value-1]*100d;
					tolerance = " 2%";
				}
				else
				{
					if (digit2value <= 48) // use 5 percent table
					{
						mantissa = ESeries.e24Mantissas[digit2value-25]*100d;
						tolerance = " 5%";
					}
					else // use 10 percent table
					{
						mantissa = ESeries.e12Mantissas[digit2value-49]*100d;
						tolerance = " 10%";
					}
				}

			}
		}
		// The mantissa is rounded to a whole number before the multiplier is applied, so
		// fractional multipliers still give whole digits.
		double roundedValue = Math.round(mantissa);

		// Apply the multiplier letter
		switch (multiplier)
		{
			// Letters not listed below make the whole code invalid, even when the digits parsed.
			case 'R':
			case 'Y':
				multFactor = 0.01d;
				break;
			case 'S':
			case 'X':
				multFactor = 0.10d;
				break;
			case 'A':
				multFactor = 1.0d;
				break;
			case 'B':
			case 'H':
				multFactor = 10d;
				break;
			case 'C':
				multFactor = 100d;
				break;
			case 'D':
				multFactor = 1000d;
				break;
			case 'E':
				multFactor = 10000d;
				break;
			case 'F':
				multFactor = 100000d;
				break;
			case 'Z':
				multFactor = 0.001d;
				break;
			default:
				return "";
		}
		resistenza.setValue(roundedValue*multFactor);
		return resistenza.getDisplayText() + tolerance;
	}

	/**
	 * Calculate resistance value for numeric codes
	 * @return Formatted resistance, or empty string if the code is not valid
	 */
	private String computeDigitCodeValue()
	{
		double digit2value;
		double mult_factor;

		String resString = code.getText().toString();
		if (underlined.isChecked()) resString = "R" + resString;
		resString = resString.toUpperCase(Locale.US);

		int resLength = resString.length();
		// Accepts 1 to 4 characters, counting the "R" added for underlined codes.
		if ((resLength > 4) | (resLength==0)) return "";

		// Try to read a 1- to 4-character SMD code
		if ((resString.contains("R")) | (resString.contains("M"))
				| (resString.contains("K")))
		{
			try {
				if (resString.contains("R"))
				{
					// More than one letter leaves extra characters in the number, so parsing fails
					// and the code is rejected.
					digit2value = Double.parseDouble(resString.replace('R', '.'));
					mult_factor = 0;
				}
				else
					if (resString.contains("M"))
					{
						digit2value = Double.parseDouble(resString.replace('M', '.'));
						mult_factor = -3;
					}
					else
					{
						digit2value = Double.parseDouble(resString.replace('K', '.'));
						mult_factor = 3;
					}
			} catch (NumberFormatException e) {
				return "";
			}
		}
		else
		{
			try {
				// One- or two-digit codes are the value itself: "47" is 47 Ω.
				if (resLength<3)
				{
					digit2value = Integer.parseInt(resString.substring(0,resLength));
					mult_factor = 0;
				}
				else
				{
					// Read the multiplier character
					mult_factor = Integer.parseInt(""+resString.charAt(--resLength));

					// Read the base value
					digit2value = Integer.parseInt(resString.substring(0,resLength));
				}
			} catch (NumberFormatException e) {
				return "";
			}
		}
		resistenza.setValue(digit2value * Math.pow(10,mult_factor));
		return resistenza.getDisplayText();
	}



	/**
	 * Show the decoded resistance values
	 */
	private void showResult()
	{
		// Both decoders call resistenza.setValue. The letter decoder runs second, so its value is
		// the one kept when both succeed.
		String numeric = computeDigitCodeValue();
		String resEstimated = decodeLetterCodeValue();
		if (resEstimated.equals(""))
		{
			if (numeric.equals(""))
			{
				lblRes.setText(R.string.resformat_err);
			}
			else
			{
				lblRes.setText(numeric);
			}
		}
		else
		{
			if (numeric.equals(""))
			{
				lblRes.setText(resEstimated+" ("+getString(R.string.estimated)+")");
			}
			else
			{
				// A code such as "R47" decodes both ways, so both readings are shown, the letter
				// reading marked as estimated.
				lblRes.setText(numeric + "\n" + getString(R.string.paralleltext) + "\n" + resEstimated + " ("+ getString(R.string.estimated) +")");
			}
		}
	}

	/**
	 * Define the user input fields reflected by this activity
	 */
	@Override
	protected void initInputs() {
		inputs = new ArrayList<>();
		// Default code "103" reads as 10 kΩ.
		inputs.add(new PrefBinding("res_smd_code", code, "103"));
		inputs.add(new PrefBinding("res_smd_underlined", underlined, false));
	}

	/**
	 * Initializes the UI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_smd);

		setTitle(R.string.calc_res_smd);

		// This field only formats the decoded value and is not attached to a view.
		resistenza = new ValueField("", 0.0d, "\u2126", this);

		code = (EditText) this.findViewById(R.id.res_smd_code);
		lblRes = (TextView) this.findViewById(R.id.res_smd_lblRes);
		underlined = (CheckBox) this.findViewById(R.id.res_smd_under);

		underlined.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showResult();
			}
		});

		// Load inputs, then prepare the code field for the GO key
		loadPreferences();
		showResult();
		code.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override 
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_GO) {
					showResult();
					return true;
				}
				return false;
			}
		});

		calc = (Button) this.findViewById(R.id.calc);
		calc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResult();
				return;
			}
		});

		initAds(savedInstanceState);
	}
}
