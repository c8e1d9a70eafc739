/*
 * Converts decibel values in three independent groups: power and voltage ratios, dBm and watts,
 * and dBV, dBu and volts. Each group has one source field (db, dbm, volt), and that field alone is
 * stored in preferences. Editing any of the eight fields opens SetValueDialog with the view id as
 * request code. onActivityResult converts the returned number into the group's source, and the
 * group's recompute method then rewrites every other field of that group. The groups never read
 * one another, so an edit in one leaves the other two unchanged.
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

/**
 * Decibel conversions in three groups: dB with the power ratio (10·log10) and the voltage ratio
 * (20·log10); dBm with watts (0 dBm = 1 mW); dBV and dBu with volts (0 dBV = 1 V, 0 dBu =
 * √0.6 V ≈ 0.775 V). Each handler updates its group from the value just edited.
 */
public class Conv_db extends CalcActivity implements View.OnClickListener {

    /** 0 dBu: the voltage that gives 1 mW into 600 Ω. */
    private static final double DBU_REF = Math.sqrt(0.6);

    /**
     * db, dbm and volt are the sources of their groups; the other five fields are only ever
     * written from them.
     */
    private ValueField db, powerRatio, voltageRatio, dbm, watt, dbv, dbu, volt;

    /**
     * dB is the source: 3 dB gives a power ratio of 10^0.3 ≈ 1.995 and a voltage ratio of
     * 10^0.15 ≈ 1.413.
     */
    private void dbChanged() {
        // The power ratio uses a tenth of the dB value and the voltage ratio a twentieth, because
        // power goes as voltage squared.
        this.powerRatio.setValue(Math.pow(10, this.db.getValue() / 10));
        this.voltageRatio.setValue(Math.pow(10, this.db.getValue() / 20));
    }

    /**
     * 30 dBm is 1 mW·10^3 = 1 W.
     */
    private void dbmChanged() {
        this.watt.setValue(1e-3 * Math.pow(10, this.dbm.getValue() / 10));
    }

    /**
     * Volts are the source of the voltage group: 1 V is 0 dBV and 20·log10(1/0.775) ≈ 2.218 dBu.
     */
    private void voltChanged() {
        // dBu is always dBV plus about 2.218, because only the reference voltage differs.
        this.dbv.setValue(20 * Math.log10(this.volt.getValue()));
        this.dbu.setValue(20 * Math.log10(this.volt.getValue() / DBU_REF));
    }

    @Override
    protected void initInputs() {
        inputs = new ArrayList();
        // One value per group is stored; the others follow from it.
        inputs.add(new PrefBinding("conv_db_dB", db, Float.valueOf(3.0F)));
        inputs.add(new PrefBinding("conv_db_dBm", dbm, Float.valueOf(0.0F)));
        inputs.add(new PrefBinding("conv_db_V", volt, Float.valueOf(1.0F)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled dialog changes nothing.
        if ((requestCode != AppConstants.shareRequestCode) && (resultCode == RESULT_OK)) {
            double val = intent.getDoubleExtra(getPackageName() + ".comp_value", 0.0D);
            int id = mergeRequestCode(R.id.db_dB, requestCode);
            // Every branch writes the group's source and then calls its recompute. A value typed
            // into a derived field is converted back to the source first, so that field is itself
            // rewritten by the round trip.
            if (id == R.id.db_dB) {
                this.db.setValue(val);
                dbChanged();
            } else if (id == R.id.db_pratio) {
                // Example: a power ratio of 2 gives 10·log10 2 ≈ 3.01 dB.
                this.db.setValue(10 * Math.log10(val));
                dbChanged();
            } else if (id == R.id.db_vratio) {
                // Example: a voltage ratio of 2 gives 20·log10 2 ≈ 6.02 dB.
                this.db.setValue(20 * Math.log10(val));
                dbChanged();
            } else if (id == R.id.db_dBm) {
                this.dbm.setValue(val);
                dbmChanged();
            } else if (id == R.id.db_W) {
                // Watts are divided by 1 mW first, so 1 W gives 10·log10 1000 = 30 dBm.
                this.dbm.setValue(10 * Math.log10(val / 1e-3));
                dbmChanged();
            } else if (id == R.id.db_dBV) {
                // Inverse of dBV: 6 dBV gives 10^0.3 ≈ 1.995 V.
                this.volt.setValue(Math.pow(10, val / 20));
                voltChanged();
            } else if (id == R.id.db_dBu) {
                // Inverse of dBu: 0 dBu gives 0.775 V, which voltChanged turns into about -2.218
                // dBV.
                this.volt.setValue(DBU_REF * Math.pow(10, val / 20));
                voltChanged();
            } else if (id == R.id.db_V) {
                this.volt.setValue(val);
                voltChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String pack = getPackageName();
        Intent in = new Intent(this, SetValueDialog.class);
        // All eight fields can be edited, derived ones included, because onActivityResult converts
        // each of them back to its group's source.
        int id = v.getId();
        if (id == R.id.db_dB) {
            this.db.fillIntent(in, pack);
        } else if (id == R.id.db_pratio) {
            this.powerRatio.fillIntent(in, pack);
        } else if (id == R.id.db_vratio) {
            this.voltageRatio.fillIntent(in, pack);
        } else if (id == R.id.db_dBm) {
            this.dbm.fillIntent(in, pack);
        } else if (id == R.id.db_W) {
            this.watt.fillIntent(in, pack);
        } else if (id == R.id.db_dBV) {
            this.dbv.fillIntent(in, pack);
        } else if (id == R.id.db_dBu) {
            this.dbu.fillIntent(in, pack);
        } else if (id == R.id.db_V) {
            this.volt.fillIntent(in, pack);
        }
        // The clicked view id is the request code, and onActivityResult maps it back to the field.
        startActivityForResult(in, id);
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.conv_db);
        setTitle(R.string.title_db);

        // Levels in dB may be zero or negative; ratios, watts and volts only positive.
        this.db = new ValueField("dB", "", "\n", true, this, (TextView) findViewById(R.id.db_dB), this);
        this.powerRatio = new ValueField(getString(R.string.db_power_ratio), "", "\n", false, this, (TextView) findViewById(R.id.db_pratio), this);
        this.voltageRatio = new ValueField(getString(R.string.db_voltage_ratio), "", "\n", false, this, (TextView) findViewById(R.id.db_vratio), this);
        this.dbm = new ValueField("dBm", "", "\n", true, this, (TextView) findViewById(R.id.db_dBm), this);
        this.watt = new ValueField(getString(R.string.db_power), "W", "\n", false, this, (TextView) findViewById(R.id.db_W), this);
        this.dbv = new ValueField("dBV", "", "\n", true, this, (TextView) findViewById(R.id.db_dBV), this);
        this.dbu = new ValueField("dBu", "", "\n", true, this, (TextView) findViewById(R.id.db_dBu), this);
        this.volt = new ValueField(getString(R.string.db_voltage), "V", "\n", false, this, (TextView) findViewById(R.id.db_V), this);
        for (ValueField level : new ValueField[]{this.db, this.dbm, this.dbv, this.dbu})
            level.setNegativeAllowed(true);
        // plain numbers: "1.995", not an SI prefix
        for (ValueField number : new ValueField[]{this.db, this.powerRatio, this.voltageRatio, this.dbm, this.dbv, this.dbu})
            number.setUsePrefix(false);

        // Only the three sources are stored, so all three recomputes must follow loadPreferences
        // for the derived fields to show values.
        loadPreferences();
        dbChanged();
        dbmChanged();
        voltChanged();
        initAds(instanceState);
    }
}
