package it.android.demi.elettronica.calc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.ResistorBands;
import it.android.demi.elettronica.lib.ResistorBands.BandPosition;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

/**
 * Resistor color code editor
 *
 * The interface changes depending on the band count chosen (3 to 6 bands):
 * the available E series change, and the temperature coefficient is shown only in 6-band mode.
 */
public class Calc_res_inv extends CalcActivity implements View.OnClickListener {

	private ImageView band1,band2,band3,band4,band5,band6;
	private Spinner nband;
	private Spinner serie;
	private Spinner prec;
	private CheckBox normalize;

	private ValueField resistenza;
	private ValueField norm;
	private ESeries eSeries;
	private ResistorBands resistorBands;

	// state variables (saved in preferences):

	/** Number of bands shown in resistor band image (0: 3, 1: 4, 2: 5, 3: 6) **/
	private IntHolder state_nbande = new IntHolder(0);

	/** tolerance and serie type in with 4-band mode **/
	private IntHolder state_serie4band = new IntHolder(0);

	/** tolerance and serie type in with 5-band mode **/
	private IntHolder state_serie5band = new IntHolder(0);

	/** temperature coefficient in 6-band mode **/
	private IntHolder state_prec = new IntHolder(0);

	// Lists to populate the serie Spinner:

	/** E6 series, selectable in 3-band mode **/
	final String[] serie3_sel = {"E6 (20%)"};

	/** E12 and E24 series, selectable in 4-band mode **/
	final String[] serie4_sel = {"E12 (10%)", "E24 (5%)"};

	/** E48+ series, selectable in 5-band and 6-band mode **/
	final String[] serie5_sel = {"E48 (2%)","E96 (1%)","E192 (0.5%)","E192 (0.25%)","E192 (0.1%)","E192 (0.05%)"};

	/**
	 * Define the user inputs saved in preferences
	 */
	@Override
	protected void initInputs() {
		inputs = new ArrayList<>();
		// Defaults: 1100 Ω, band index 1 (4 bands), temperature coefficient index 2 ("50ppm/K" in
		// prec_values).
		inputs.add(new PrefBinding("res_inv_R", resistenza, 1100f));
		inputs.add(new PrefBinding("res_inv_NumBande", state_nbande, 1));
		inputs.add(new PrefBinding("res_inv_SerieTol4B", state_serie4band, 0));
		inputs.add(new PrefBinding("res_inv_SerieTol5B", state_serie5band, 0));
		inputs.add(new PrefBinding("res_inv_Prec", state_prec, 2));
		inputs.add(new PrefBinding("res_inv_chkStandard", normalize, false));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode,resultCode,data);
		// Results with this request code are left to the superclass and not read here.
		if (requestCode == AppConstants.shareRequestCode ) return;
		if(resultCode == RESULT_OK){
			String PackageName = getPackageName();
			// A missing extra reads as 0.
			double comp_value = data.getDoubleExtra(PackageName + ".comp_value", 0);
			// Which field was set?
			if (mergeRequestCode(R.id.res_inv_res, requestCode) == R.id.res_inv_res)
				if (resistenza.setValue(comp_value)) recalcola();
		}
	}

	/**
	 * Bring up a SetValueDialog when a value field is clicked.
	 * @param v View of widget clicked (field to set)
	 */
	@Override
	public void onClick(View v) {
		String PackageName = getPackageName();
		Intent intent = new Intent(this, SetValueDialog.class);

		int viewId = v.getId();
		// Value to set
		if (viewId == R.id.res_inv_res) resistenza.putDialogExtras(intent, PackageName);
		// The view id is the request code, so onActivityResult can tell which field the dialog was
		// opened for.
		startActivityForResult(intent, viewId);
	}

	/**
	 * Set visibility of temperature coefficient interface components
	 * @param visible Visible state
	 */
	private void setTempCoefficientVisible(Boolean visible)
	{
		TextView PrecisionLbl = (TextView) this.findViewById(R.id.res_inv_lblPrecision);
		if (visible)
		{
			prec.setVisibility(View.VISIBLE);
			PrecisionLbl.setVisibility(View.VISIBLE);
		}
		else
		{
			prec.setVisibility(View.INVISIBLE);
			PrecisionLbl.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the resistor value and normalized value, and color bands
	 */
	private void recalcola()
	{
		// Set tolerance and reset unused bands
		switch (state_nbande.value)
		{
			// 3-band mode has no tolerance or temperature band, so those bands and DIGIT_1 are
			// cleared.
			case 0: // 3-band mode
				resistorBands.resetBandView(BandPosition.DIGIT_1);
				resistorBands.resetBandView(BandPosition.TOLERANCE);
				resistorBands.resetBandView(BandPosition.TEMP_COEFFICIENT);
				break;
			case 1: // 4-band mode
				// 4-band spinner positions 0..1 become tolerance indexes 1..2. 5- and 6-band
				// positions 0..5 become 3..8 below, so the two ranges never overlap.
				resistorBands.setTolerance(state_serie4band.value+1);
				resistorBands.resetBandView(BandPosition.DIGIT_1);
				resistorBands.resetBandView(BandPosition.TEMP_COEFFICIENT);
				break;
			case 2: // 5-band mode
				resistorBands.setTolerance(state_serie5band.value+3);
				resistorBands.resetBandView(BandPosition.TEMP_COEFFICIENT);
				break;
			case 3: // 6-band mode
				resistorBands.setTolerance(state_serie5band.value+3);
				resistorBands.setTempCoefficient(state_prec.value);
				break;
		}

		// Set normalized value to field
		eSeries.findNearest(resistenza.getValue());
		// The normalized field always shows the nearest series value, whether or not the checkbox
		// is set.
		norm.setValue(eSeries.nearestValue);

		// Set resistance shown by the bands
		if (normalize.isChecked())
			resistorBands.setResistance(eSeries.nearestValue);
		else
			resistorBands.setResistance(resistenza.getValue());

		TextView txt_out= (TextView) this.findViewById(R.id.res_inv_lblRes);

		txt_out.setText(getString(R.string.res_inv_resistor) + " " + resistorBands.resistanceText());
	}

	@SuppressWarnings("unchecked")
	private void refreshpref()
	{
		// Stays empty if state_nbande is outside 0..3, which leaves the series spinner with no
		// entries.
		String[] serie3_values = new String[0];
		switch (state_nbande.value)
		{
			case 0:
				resistorBands.setBandCount(3);
				setTempCoefficientVisible(Boolean.FALSE);
				serie3_values = serie3_sel;
				break;
			case 1:
				resistorBands.setBandCount(4);
				setTempCoefficientVisible(Boolean.FALSE);
				serie3_values = serie4_sel;
				break;
			case 2:
				resistorBands.setBandCount(5);
				setTempCoefficientVisible(Boolean.FALSE);
				serie3_values = serie5_sel;
				break;
			case 3:
				resistorBands.setBandCount(6);
				setTempCoefficientVisible(Boolean.TRUE);
				serie3_values = serie5_sel;
				break;

		}
		// A new adapter is built on every band-count change because each mode offers a different
		// list of series.
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, serie3_values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		serie.setAdapter(adapter);
		// The selection is restored after setAdapter. In 3-band mode the list has one entry, so it
		// is always 0.
		switch (state_nbande.value)
		{
			case 0:
				serie.setSelection(0);
				break;
			case 1:
				serie.setSelection(state_serie4band.value);
				break;
			default:
				serie.setSelection(state_serie5band.value);
				break;
		}
	}

	/**
	 * Selects the E series matching the chosen tolerance
	 * @param position Selected item of the serie spinner
	 */
	private void updateSerie(int position)
	{
		// Mapping: 3-band gives 0. 4-band positions 0,1 give 1,2. 5/6-band positions 0,1 give 3,4,
		// and positions 2..5 (all E192 tolerances) share 5. A position outside these cases keeps
		// 0.
		int serieIndex = 0;
		switch (state_nbande.value)
		{
			case 1:
				switch (position)
				{
					case 0:
						serieIndex = 1;
						break;
					case 1:
						serieIndex = 2;
						break;
				}
				break;
			case 2:
			case 3:
				switch (position)
				{
					case 0:
						serieIndex = 3;
						break;
					case 1:
						serieIndex = 4;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						serieIndex = 5;
						break;
				}
				break;
		}
		eSeries.setSeries(serieIndex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_inv);

		setTitle(R.string.calc_res_inv);

		// Initialize resistor band view pictures
		band1 = (ImageView) this.findViewById(R.id.res_inv_band1);
		band2 = (ImageView) this.findViewById(R.id.res_inv_band2);
		band3 = (ImageView) this.findViewById(R.id.res_inv_band3);
		band4 = (ImageView) this.findViewById(R.id.res_inv_band4);
		band6 = (ImageView) this.findViewById(R.id.res_inv_band6);
		band5 = (ImageView) this.findViewById(R.id.res_inv_band5);

		// Initialize the Spinners
		nband = (Spinner) this.findViewById(R.id.res_inv_nbands);
		serie = (Spinner) this.findViewById(R.id.res_inv_serie);
		prec = (Spinner) this.findViewById(R.id.res_inv_prec);

		normalize = (CheckBox) this.findViewById(R.id.res_inv_chkStandard);


		// Initialize all ValueFields
		TextView wgt = (TextView) this.findViewById(R.id.res_inv_res);
		resistenza = new ValueField("R", "\u2126", "", false,
				this, wgt, this, false);
		// Accepted resistance runs from 0.1 Ω to 1E12 Ω.
		resistenza.setMin(0.1f, false);
		resistenza.setMax(1E12f, false);
		wgt = (TextView) this.findViewById(R.id.res_inv_standard_val);
		norm = new ValueField(getString(R.string.res_inv_standard_value), "\u2126",
				" ", false, this, wgt, null);

		// Initialize the ESeries data class
		eSeries = new ESeries(ESeries.SeriesType.E12);

		// Initialize the resistor image view class
		resistorBands = new ResistorBands(band1, band2, band3, band4, band6, band5);

		// Fill spinners
		String[] array_spinner= {"3","4","5","6"};

		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nband.setAdapter(adapter);

		// The spinner position is passed unchanged to setTempCoefficient, so this order must match
		// the indexes that method expects.
		String[] prec_values = {"250ppm/K","100ppm/K","50ppm/K","15ppm/K","25ppm/K","20ppm/K","10ppm/K","5ppm/K","1ppm/K"};

		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, prec_values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prec.setAdapter(adapter);

		// Set inputs
		loadPreferences();
		// Selections are restored from the loaded state before any listener is attached.
		nband.setSelection(state_nbande.value);
		prec.setSelection(state_prec.value);

		// Refresh the UI now only if flag 0x20 is set
		if ((FeatureFlags.getInstance().getFlags() & 0x20)>0 )
		{
			refreshpref();
			updateSerie(serie.getSelectedItemPosition());
			recalcola();
		}

		// Band count spinner callback
		nband.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// Positions 0..3 stand for 3..6 bands.
				state_nbande.value = position;
				refreshpref();
				recalcola();
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {}
		});

		// Tolerance and series spinner callback
		serie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// 5- and 6-band modes share state_serie5band, since both offer the same series
				// list.
				if (state_nbande.value == 1)
					state_serie4band.value = position;
				else state_serie5band.value = position;
				updateSerie(position);
				recalcola();
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {}
		});

		// Temperature coefficient spinner callback
		prec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				state_prec.value = position;
				recalcola();
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {}
		});

		// Normalize checkbox callback
		normalize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				recalcola();
			}
		});

		initAds(savedInstanceState);
	}
}
