/*
 * Works out analog-to-digital converter values from the resolution in bits and the voltage range.
 * It derives the number of levels and the step, then links an output code and an input voltage in
 * both directions. Each value picked in the dialog arrives in onActivityResult, which validates
 * it, stores it and runs one of the update chains. updateLevels leads to updateInputFromCode, and
 * both that and updateCodeFromInput end in updateResult, so each change refreshes every derived
 * field and the result text.
 */
package it.android.demi.elettronica.conv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;

import java.util.ArrayList;

public class Conv_adc extends CalcActivity implements View.OnClickListener{

    /**
     * Only resolutionBit, voltMin, voltMax and codeValue are saved to preferences; levels,
     * voltStep, inputVolt, voltLow and voltHigh are always recomputed from them.
     */
    private ValueField resolutionBit,voltMax,voltMin,levels,voltStep,codeValue,inputVolt,voltLow,voltHigh;
    private TextView resultText;

    /**
     * With the defaults of 10 bits and 0–5 V this gives 1024 levels and a step of 5/1024 ≈ 0.00488
     * V. It then moves inputVolt to match the current code.
     */
    private void updateLevels(){
        levels.setValue(Math.pow(2,resolutionBit.getValue()));
        voltStep.setValue((voltMax.getValue()-voltMin.getValue())/levels.getValue());
        updateInputFromCode();
    }

    private void updateResult(){
        // Code 512 at 10 bits over 0–5 V gives 512·5/1024 + 0 = 2.5 V as the low edge and about
        // 2.50488 V as the high edge of that code's band.
        voltLow.setValue(codeValue.getValue()*(voltMax.getValue() - voltMin.getValue())/Math.pow(2, resolutionBit.getValue())+voltMin.getValue());
        voltHigh.setValue(voltLow.getValue()+voltStep.getValue());
        resultText.setText(getString(R.string.conv_adc_result_text)+" = "
                +voltLow.getFormattedValue()+" – "+
                voltHigh.getFormattedValue());
    }
    private void updateCodeFromInput() {
        // The int cast truncates toward zero, so any voltage inside a band maps to that band's
        // code: 2.502 V gives 512 with the default settings.
        int code=(int) ((inputVolt.getValue()-voltMin.getValue())/voltStep.getValue());
        // Vmax itself would give code 2^n, so the result is clamped to the last valid code, for
        // example 1023 at 10 bits.
        if (code>=codeValue.getStepCount()) code=(int) codeValue.getStepCount()-1;
        codeValue.setValue(code);
        updateResult();
    }
    private void updateInputFromCode(){
        inputVolt.setValue((codeValue.getValue()*voltStep.getValue())+voltMin.getValue());
        updateResult();
    }

    @Override
    protected void initInputs() {
        // The defaults are 10 bits, 0 V, 5 V and code 512; the input voltage is not stored because
        // it is derived from the code.
        inputs= new ArrayList<PrefBinding>();
	    inputs.add(new PrefBinding("conv_adc_ris_bit", resolutionBit, 10f));
        inputs.add(new PrefBinding("conv_adc_volt_min", voltMin, 0f));
        inputs.add(new PrefBinding("conv_adc_volt_max", voltMax, 5f));
        inputs.add(new PrefBinding("conv_adc_val_bit", codeValue, 512f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under the reserved request code and dialogs not confirmed with OK are ignored.
        if(requestCode != AppConstants.shareRequestCode && resultCode == RESULT_OK) {
            double compValue = data.getDoubleExtra(getPackageName() + ".comp_value", 0);
            // Normalised against the resolution item id before the id checks below.
            requestCode = mergeRequestCode(R.id.dati_item_ris_bit, requestCode);
            if (requestCode == R.id.dati_item_ris_bit) {
                resolutionBit.setValue(compValue);
                double val = Math.pow(2, compValue);
                // When the resolution shrinks, the code is clamped to the new top code: code 512
                // with 8 bits becomes 255.
                if (codeValue.getValue() > (val - 1)) codeValue.setValue(val - 1);
                codeValue.setStepCount((int) val);
                updateLevels();
                return;
            } else
            if (requestCode == R.id.dati_item_volt_min) {
                // Vmin must stay strictly below Vmax, otherwise the step would be zero or
                // negative; the old value is kept and a message is shown.
                if (compValue >= voltMax.getValue()) {//user set an invalid value
                    showSnackbar(String.format(getString(R.string.invalid_value),voltMax.getValueWithUnit(),voltMin.getValueWithUnit()));
                    return;
                }
                voltMin.setValue(compValue);
                // Keeps the input voltage field bounded by the new range.
                inputVolt.setMin((float) compValue, false);
                updateLevels();
                return;
            } else
            if (requestCode == R.id.dati_item_volt_max) {
                if (compValue <= voltMin.getValue()) {//user set an invalid value
                    showSnackbar(String.format(getString(R.string.invalid_value),voltMax.getValueWithUnit(),voltMin.getValueWithUnit()));
                    return;
                }
                voltMax.setValue(compValue);
                inputVolt.setMax((float) compValue, false);
                updateLevels();
                return;
            } else
            if (requestCode == R.id.conv_adc_item_val_bit) {
                codeValue.setValue(compValue);
                updateInputFromCode();
                return;
            } else
            if (requestCode == R.id.conv_adc_item_input_volt) {
                inputVolt.setValue(compValue);
                updateCodeFromInput();
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        String packageName = getPackageName();
        Intent i = new Intent(this,SetValueDialog.class);
        int id=v.getId();
        if(id==R.id.dati_item_ris_bit) resolutionBit.fillIntent(i, packageName);
        else if(id==R.id.dati_item_volt_min) voltMin.fillIntent(i, packageName);
        else if(id==R.id.dati_item_volt_max) voltMax.fillIntent(i, packageName);
        else if(id==R.id.conv_adc_item_val_bit) codeValue.fillIntent(i,packageName);
        else if(id==R.id.conv_adc_item_input_volt) inputVolt.fillIntent(i,packageName);
        // The clicked view id is the request code, so onActivityResult can tell which field the
        // dialog edited.
        startActivityForResult(i, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conv_adc);
	    setTitle(R.string.conv_adc_name);
        // Every ValueField must exist before loadPreferences, because the PrefBinding entries made
        // in initInputs refer to these fields.
        resolutionBit = new ValueField(getString(R.string.conv_adc_ris), "bit", "\n",false,this,(TextView) findViewById(R.id.dati_item_ris_bit),  this);
        voltMax = new ValueField(getString(R.string.conv_dati_v_max), "V",  "",false,this,(TextView) findViewById(R.id.dati_item_volt_max),  this,false);
        voltMax.setAllowNegative(true);
        voltMax.setUsePrefix(false);
        voltMin = new ValueField(getString(R.string.conv_dati_v_min), "V",  "",true,this,(TextView) findViewById(R.id.dati_item_volt_min),  this,false);
        voltMin.setAllowNegative(true);
        voltMin.setUsePrefix(false);
        levels = new ValueField(getString(R.string.conv_adc_levels), "", " = ",true,this,(TextView) findViewById(R.id.conv_adc_item_levels),  null);
        voltStep = new ValueField(getString(R.string.conv_adc_ris), "V", " = ",true,this,(TextView) findViewById(R.id.conv_adc_item_volt_step),  null);
        voltStep.setUsePrefix(false);
        codeValue = new ValueField(getString(R.string.conv_adc_value), "", "\n",true,this,(TextView) findViewById(R.id.conv_adc_item_val_bit),  this);
        inputVolt = new ValueField(getString(R.string.conv_adc_value), "V",  "\n",true,this,(TextView) findViewById(R.id.conv_adc_item_input_volt),  this);
        inputVolt.setAllowNegative(true);
        inputVolt.setUsePrefix(false);
        // voltLow and voltHigh have no view; they serve only to format the band edges for
        // resultText.
        voltLow= new ValueField("", "V", "",true,this,null, null);
        voltLow.setUsePrefix(false);
        voltHigh= new ValueField("", "V", "",true,this,null, null);
        voltHigh.setUsePrefix(false);
        resultText=(TextView) findViewById(R.id.conv_adc_text_result);
        loadPreferences();
        // Input bounds and the code step count are derived from the loaded preferences, so they
        // must come after loadPreferences.
        inputVolt.setMin((float) voltMin.getValue(), false);
        inputVolt.setMax((float) voltMax.getValue(), false);
        codeValue.setStepCount((int) Math.pow(2, resolutionBit.getValue()));
        updateLevels();// Also updates the input val and output voltage
	    initAds(savedInstanceState);
    }
}
