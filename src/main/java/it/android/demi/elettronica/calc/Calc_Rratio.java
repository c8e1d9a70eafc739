package it.android.demi.elettronica.calc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.IntHolder;

import java.util.ArrayList;

/**
 * Calc_Rratio - Calcolo del rapporto di resistenze (voltage divider).
 * <p>
 * Calcola il rapporto di una coppia di resistenze (partitore di tensione),
 * consentendo di specificare il rapporto desiderato e ottenendo le resistenze
 * equivalenti. Include supporto per ~ approssimazioni con diverse serie E.
 */
public class Calc_Rratio extends CalcActivity implements View.OnClickListener {
    private ESeries calculator;
    private FrameLayout progressView;
    private IntHolder spinnerState = new IntHolder(0);
    private ValueField r1Input;
    private ValueField r2Input;
    private ValueField ratioInput;
    private CheckBox invertCheck;

    /**
     * AsyncTask per l'esecuzione del calcolo in background.
     * Gestisce il calcolo asincrono del rapporto con approssimazioni serie E
     */
    private class CalcTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (this.isCancelled()) {
                return params[0];
            }
            calculator.calculate(ratioInput.getValue());
            return params[0];
        }

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean updateInputs) {
            if (this.isCancelled()) {
                return;
            }

            // Se updateInputs è true, aggiorna i campi input con i valori
            // ottenuti dall'approssimazione ~ SERIE E
            if (updateInputs) {
                r1Input.setValue(calculator.r1);
                r2Input.setValue(calculator.r2);
            }

            // Aggiorna GUI
            updateResultViews();
            // Termina progress
            progressView.setVisibility(View.GONE);
        }

    }

    private CalcTask calcTask;


    /**
     * Aggiorna le view dei risultati
     */
    private void updateResultViews() {
        TextView ratioTitle_1 = findViewById(R.id.ratio_calcResTitle1);
        TextView ratioResult_1 = findViewById(R.id.ratio_calcResValue1);
        String ratioStr = getString(R.string.ui_cRatio_ratioApprox);
        ratioStr += ": " + formatValue(calculator.r1) + "/" + formatValue(calculator.r2) + " = " + formatValue(calculator.r1 / calculator.r2);
        ratioTitle_1.setText(ratioStr);

        ratioResult_1.setText(formatPercent(calculator.ratioError));

        TextView ratioTitle_2 = findViewById(R.id.ratio_calcResTitle2);
        TextView ratioResult_2 = findViewById(R.id.ratio_calcResValue2);
        ratioStr = getString(R.string.ui_cRatio_R1Series);
        ratioStr += ": " + formatValue(calculator.seriesR1) + "/(" + formatValue(calculator.seriesR2a) + " + " + formatValue(calculator.seriesR2b) + ") = " + formatValue(calculator.seriesR1 / (calculator.seriesR2a + calculator.seriesR2b));
        ratioTitle_2.setText(ratioStr);

        ratioResult_2.setText(formatPercent(calculator.seriesError));

        TextView ratioTitle_3 = findViewById(R.id.ratio_calcResTitle3);
        TextView ratioResult_3 = findViewById(R.id.ratio_calcResValue3);
        ratioStr = getString(R.string.ui_iCircuit_RpBase);
        ratioStr += ": " + formatValue(calculator.parallelR1) + "/(" + formatValue(calculator.parallelR2a) + " // " + formatValue(calculator.parallelR2b) + ") = " + formatValue(calculator.parallelR1 * (calculator.parallelR2a + calculator.parallelR2b) / (calculator.parallelR2a * calculator.parallelR2b));
        ratioTitle_3.setText(ratioStr);

        ratioResult_3.setText(formatPercent(calculator.parallelError));
    }


    /**
     * Ricalcola i risultati e li visualizza
     */
    private void recalculate() {
        ratioInput.setValue(r1Input.getValue() / r2Input.getValue());
        startCalculation(false);
    }

    /**
     * Avvia il calcolo in background (AsyncTask)
     *
     * @param updateInputs true per scrivere in R1 e R2 la coppia trovata
     */
    private void startCalculation(boolean updateInputs) {
        calcTask = new CalcTask();
        calcTask.execute(updateInputs);
    }

    /**
     * Formatta un valore numerico scalandolo per migliaia o milioni.
     *
     * @param baseValue valore base in Ohm
     * @return stringa formattata
     */
    private String formatValue(double baseValue) {
        String prefix = "";

        if (baseValue >= 1e6) {
            baseValue /= 1e6;
            prefix = "M";
        } else if (baseValue >= 1e3) {
            baseValue /= 1e3;
            prefix = "k";
        }

        String s = Double.toString((double) (Math.round(baseValue * 100)) / 100).replace(',', '.');
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + prefix;
    }

    /**
     * Formatta un valore percentuale.
     *
     * @param percentValue valore percentuale
     * @return stringa formattata con simbolo %
     */
    private String formatPercent(double percentValue) {
        String s = Double.toString((double) (Math.round(percentValue * 100)) / 100).replace(',', '.');
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "%";
    }


    // Input persistence
    @Override
    protected void initInputs() {
        inputs = new ArrayList<>();
        // Registra i binding delle preferenze per ciascun campo input
        inputs.add(new PrefBinding("ratio_Ratio", ratioInput, 0.5f));
        inputs.add(new PrefBinding("ratio_R1", r1Input, 33000.0f));
        inputs.add(new PrefBinding("ratio_R2", r2Input, 68000.0f));
        inputs.add(new PrefBinding("ratio_InvChk", invertCheck, false));
        inputs.add(new PrefBinding("ratio_SpinSerie", spinnerState, 1));
    }

    /**
     * Gestisce i risultati delle dialog per l'inserimento dei valori.
     * Aggiorna il campo corrispondente e ricalcola.
     *
     * @param requestCode codice originario della richiesta (da merge)
     * @param resultCode il risultato dell'activity (OK = -1)
     * @param data l'intent con il valore inserito
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.shareRequestCode) {
            return;
        }
        if (resultCode == RESULT_OK) {
            double val = data.getDoubleExtra(getPackageName() + ".comp_value", 0);
            int field = mergeRequestCode(R.id.ratio_editR1, requestCode);
            if (field == R.id.ratio_editR1) {
                // editR1
                r1Input.setValue(val);
                recalculate();
            } else if (field == R.id.ratio_editR2) {
                // editR2
                r2Input.setValue(val);
                recalculate();
            } else if (field == R.id.ratio_editRratio) {
                // editRratio
                ratioInput.setValue(val);
                startCalculation(true);
            }
        }
    }

    /**
     * Gestisce i click sulle view per aprire i dialog di input valore.
     *
     * @param v la view cliccata (editR1, editR2, editRratio)
     */
    @Override
    public void onClick(View v) {
        String packName = getPackageName();
        Intent i = new Intent(this, SetValueDialog.class);
        int checkField = v.getId();
        if (checkField == R.id.ratio_editR1) {
            r1Input.putToIntent(i, packName);
        } else if (checkField == R.id.ratio_editR2) {
            r2Input.putToIntent(i, packName);
        } else if (checkField == R.id.ratio_editRratio) {
            ratioInput.putToIntent(i, packName);
        }
        startActivityForResult(i, checkField);
    }

    /**
     * Inizializza l'activity: carica layout, setup view, adapters, listeners,
     * e integra il progress overlay dinamicamente.
     *
     * @param savedInstanceState bundle con lo stato precedente
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_ratio);
        setTitle(R.string.ui_iCircuit_resDiv);

        r1Input = new ValueField("", "", "\n", false, this, findViewById(R.id.ratio_editR1), this);
        r2Input = new ValueField("", "", "\n", false, this, findViewById(R.id.ratio_editR2), this);
        ratioInput = new ValueField("", "", "\n", false, this, findViewById(R.id.ratio_editRratio), this);
        invertCheck = findViewById(R.id.ratio_checkInvert);
        Spinner serieSpinner = findViewById(R.id.ratio_spinSerie);

        // Integra child layout
        FrameLayout fl = findViewById(android.R.id.content);
        if (fl == null) {
            fl = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        getLayoutInflater().inflate(R.layout.childlayout_calcprogress, fl, true);
        progressView = findViewById(R.id.calcProgress);

        // Spinner serie E
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, ESeries.seriesNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serieSpinner.setAdapter(spinnerAdapter);

        // Init calculator
        calculator = new ESeries(ESeries.SeriesType.E12);

        // Load preferences
        loadPreferences();

        // Ripristina la serie selezionata
        serieSpinner.setSelection(spinnerState.value);

        // Start
        calculator.setSeries(spinnerState.value);
        if (savedInstanceState != null && savedInstanceState.getBoolean("calculating")) {
            startCalculation(true);
        } else {
            startCalculation(false);
        }

        // Spinner tipo serie
        serieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (spinnerState.value == pos) {
                    return;
                }
                spinnerState.value = pos;
                calculator.setSeries(pos);
                startCalculation(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Checker inversion rapporto
        invertCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverti rapporto
                ratioInput.setValue(1 / ratioInput.getValue());
                startCalculation(true);
            }
        });

        initAds(savedInstanceState);
    }


    /**
     * Salva lo stato del task in esecuzione per ripristinarlo dopo rotazione.
     *
     * @param outState bundle per lo stato persistente
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (calcTask != null && calcTask.getStatus() != AsyncTask.Status.FINISHED) {
            outState.putBoolean("calculating", true);
        }
    }

    /**
     * Annulla il task in esecuzione quando l'activity viene distrutta.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (calcTask != null) {
            calcTask.cancel(true);
        }
    }
}
