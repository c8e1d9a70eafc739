/*
 * Maps a value from one numeric interval onto another by linear interpolation, in both directions.
 * Each interval has min, max and middle-value fields plus a SeekBar whose progress is the middle
 * value's offset from min, in hundredths. Editing a bound through SetValueDialog re-limits the
 * middle value, resizes the bar and recomputes the other row. Editing a middle value or dragging a
 * bar recomputes the opposite middle value through calculateR2 or calculateR1. The second middle
 * value is not persisted; it is derived from row 1.
 */
package it.android.demi.elettronica.conv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.BundlePrefs;

import java.util.ArrayList;

public class Conv_range extends CalcActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    /**
     * In each row, min and max bound the middle value (mval), which is the point mapped onto the
     * other row.
     */
    private ValueField range1min, range1max, range1mval;
    private ValueField range2min, range2max, range2mval;

    // Progress bars
    private SeekBar range1bar,range2bar;

    private void calculateR2() {
        final double range1interval = range1max.getValue() - range1min.getValue();
        final double range2interval = range2max.getValue() - range2min.getValue();
        // r2 = min2 + (r1 - min1) * span2 / span1. With the defaults 0..10 and 5..25 and r1 = 5,
        // this gives 5 + 5 * 20 / 10 = 15. Bar 2 progress then becomes (15 - 5) * 100 = 1000 of a
        // 2000 maximum. A zero span1 gives NaN or Infinity in double arithmetic.
        range2mval.setValue(range2min.getValue() + (range1mval.getValue() - range1min.getValue()) * range2interval / range1interval);
        setBarProgress(range2bar, range2mval.getValue(), range2min.getValue());
    }

    private void calculateR1() {
        final double range1interval = range1max.getValue() - range1min.getValue();
        final double range2interval = range2max.getValue() - range2min.getValue();
        // Mirror of calculateR2 with the rows swapped: r1 = min1 + (r2 - min2) * span1 / span2,
        // then bar 1 is moved to match.
        range1mval.setValue(range1min.getValue() + (range2mval.getValue() - range2min.getValue()) * range1interval / range2interval);
        setBarProgress(range1bar, range1mval.getValue(), range1min.getValue());
    }

    private double getBarValue(SeekBar bar, double min_value) {
        // Inverse of setBarProgress: progress counts hundredths above min, so progress 250 with
        // min 5 gives 7.5.
        return min_value + bar.getProgress() / 100.0;
    }

    private void setBarRange(SeekBar bar, double min_value, double max_value) {
        // Bars start at 0, so the span is scaled by 100 and truncated toward zero. A 0..10 range
        // gives max 1000, and a span below 0.01 gives 0.
        bar.setMax((int) ((max_value - min_value) * 100.0));
    }

    private void setBarProgress(SeekBar bar, double value, double min_value) {
        // Truncation drops anything finer than 0.01; value 5.129 with min 5 gives progress 12.
        int calcProgress = (int) ((value - min_value) * 100.0);
        // reset first so that an unchanged non-zero progress is applied again
        if ((bar.getProgress() == calcProgress) && (calcProgress != 0)) {
            bar.setProgress(0);
        }
        bar.setProgress(calcProgress);
    }

    @Override
    protected void loadPreferences() {
        // Fills the bindings list, then reads each value from the intent extras or the stored
        // settings, with the same defaults as initInputs.
        initInputs();

        // Intent extras are passed together with the stored preferences.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Calc_Setting", MODE_PRIVATE);
        Bundle bandle = getIntent().getExtras();

        this.range1min.setValue(BundlePrefs.readFloat(bandle,pref, "conv_Range1min", 0.0F));
        this.range1max.setValue(BundlePrefs.readFloat(bandle, pref,"conv_Range1max", 10.0F));

        this.range2min.setValue(BundlePrefs.readFloat(bandle, pref,"conv_Range2min", 5.0F));
        this.range2max.setValue(BundlePrefs.readFloat(bandle, pref,"conv_Range2max", 25.0F));

        //SET LIMIT
        this.range1min.keepBelow((float) this.range1max.getValue());
        this.range1max.keepAbove((float) this.range1min.getValue());
        this.range2min.keepBelow((float) this.range2max.getValue());
        this.range2max.keepAbove((float) this.range2min.getValue());
        //set limit for input
        this.range1mval.setMinLimit((float) this.range1min.getValue(), false);
        this.range1mval.setMaxLimit((float) this.range1max.getValue(), false);
        this.range2mval.setMinLimit((float) this.range2min.getValue(), false);
        this.range2mval.setMaxLimit((float) this.range2max.getValue(), false);

        //load additional param
        this.range1mval.setValue(BundlePrefs.readFloat(bandle, pref,"conv_Range1mval", 5.0F));
    }

    @Override
    protected void initInputs() {
        //Init storedInputs for field
        inputs = new ArrayList();
        // range2mval has no binding; onCreate derives it from row 1 through calculateR2.
        inputs.add(new PrefBinding("conv_Range1min", range1min, Float.valueOf(0.0F)));
        inputs.add(new PrefBinding("conv_Range1max", range1max, Float.valueOf(10.0F)));
        inputs.add(new PrefBinding("conv_Range1mval", range1mval, Float.valueOf(5.0F)));
        inputs.add(new PrefBinding("conv_Range2min", range2min, Float.valueOf(5.0F)));
        inputs.add(new PrefBinding("conv_Range2max", range2max, Float.valueOf(25.0F)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other results and the excluded request code are ignored.
        if ((requestCode != AppConstants.shareRequestCode) && (resultCode == RESULT_OK)) {
            double val = intent.getDoubleExtra(getPackageName() + ".comp_value", 0.0D);
            // The request code was the tapped view's id in onClick; the merged result is compared
            // against those ids.
            int id = mergeRequestCode(R.id.range1min, requestCode);
            if (id == R.id.range1min) {
                // The boolean from setValue gates the update; on false the limits, the bar and the
                // other row stay as they were.
                if (this.range1min.setValue(val)) {
                    //set limit
                    this.range1max.keepAbove((float) this.range1min.getValue());
                    this.range1mval.setMinLimit((float) val, false);
                    if (this.range1mval.getValue() > this.range1mval.getMaxLimit()) {
                        this.range1mval.setValue(this.range1mval.getMaxLimit());
                    }
                    if (this.range1mval.getValue() < this.range1mval.getMinLimit()) {
                        this.range1mval.setValue(this.range1mval.getMinLimit());
                    }
                    //set progress
                    setBarRange(range1bar, range1min.getValue(), range1max.getValue());
                    setBarProgress(range1bar, range1mval.getValue(), range1min.getValue());
                    calculateR2();
                    return;
                }
                return;
            } else if (id == R.id.range1max) {
                if (this.range1max.setValue(val)) {
                    //set limit
                    this.range1min.keepBelow((float) this.range1max.getValue());
                    this.range1mval.setMaxLimit((float) val, false);
                    if (this.range1mval.getValue() > this.range1mval.getMaxLimit()) {
                        this.range1mval.setValue(this.range1mval.getMaxLimit());
                    }
                    if (this.range1mval.getValue() < this.range1mval.getMinLimit()) {
                        this.range1mval.setValue(this.range1mval.getMinLimit());
                    }
                    //set progress
                    setBarRange(range1bar, range1min.getValue(), range1max.getValue());
                    setBarProgress(range1bar, range1mval.getValue(), range1min.getValue());
                    calculateR2();
                    return;
                }
                return;
            } else if (id == R.id.range1mval) {
                if (this.range1mval.setValue(val)) {
                    // A new middle value leaves the bounds alone, so only the bar and the opposite
                    // row need updating.
                    setBarProgress(range1bar, val, range1min.getValue());
                    calculateR2();
                    return;
                }
                return;
            } else if (id == R.id.range2min) {
                if (this.range2min.setValue(val)) {
                    //set limit
                    this.range2max.keepAbove((float) this.range2min.getValue());
                    this.range2mval.setMinLimit((float) val, false);
                    if (this.range2mval.getValue() > this.range2mval.getMaxLimit()) {
                        this.range2mval.setValue(this.range2mval.getMaxLimit());
                    }
                    if (this.range2mval.getValue() < this.range2mval.getMinLimit()) {
                        this.range2mval.setValue(this.range2mval.getMinLimit());
                    }
                    //set progress
                    setBarRange(range2bar, range2min.getValue(), range2max.getValue());
                    setBarProgress(range2bar, range2mval.getValue(), range2min.getValue());
                    calculateR1();
                    return;
                }
                return;
            } else if (id == R.id.range2max) {
                if (this.range2max.setValue(val)) {
                    //set limit

                    this.range2min.keepBelow((float) this.range2max.getValue());
                    this.range2mval.setMaxLimit((float) val, false);
                    if (this.range2mval.getValue() > this.range2mval.getMaxLimit()) {
                        this.range2mval.setValue(this.range2mval.getMaxLimit());
                    }

                    if (this.range2mval.getValue() < this.range2mval.getMinLimit()) {
                        this.range2mval.setValue(this.range2mval.getMinLimit());
                    }
                    //set progress
                    setBarRange(range2bar, range2min.getValue(), range2max.getValue());
                    setBarProgress(range2bar, range2mval.getValue(), range2min.getValue());
                    calculateR1();
                    return;
                }
                return;
            } else if (id == R.id.range2mval) {
                if (this.range2mval.setValue(val)) {
                    setBarProgress(this.range2bar, val, this.range2min.getValue());
                    calculateR1();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        String pack = getPackageName();
        Intent in = new Intent(this, SetValueDialog.class);

        // Each field's view id becomes the request code, so onActivityResult can route the
        // dialog's value back to it.
        int id = v.getId();
        if (id == R.id.range1min) {
            this.range1min.fillIntent(in, pack);
        } else if (id == R.id.range1max) {
            this.range1max.fillIntent(in, pack);
        } else if (id == R.id.range1mval) {
            this.range1mval.fillIntent(in, pack);
        } else if (id == R.id.range2min) {
            this.range2min.fillIntent(in, pack);
        } else if (id == R.id.range2max) {
            this.range2max.fillIntent(in, pack);
        } else if (id == R.id.range2mval) {
            this.range2mval.fillIntent(in, pack);
        }
        startActivityForResult(in, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conv_range);
        setTitle(R.string.headerRange);

        this.range1min = new ValueField(getString(R.string.conv_min1), "", "\n", true, this, (TextView) findViewById(R.id.range1min), this);
        this.range1max = new ValueField(getString(R.string.conv_max1), "", "\n", true, this, (TextView) findViewById(R.id.range1max), this);
        this.range1mval = new ValueField(getString(R.string.conv_mval1), "", "\n", true, this, (TextView) findViewById(R.id.range1mval), this);

        this.range2min = new ValueField(getString(R.string.conv_min1), "", "\n", true, this, (TextView) findViewById(R.id.range2min), this);
        this.range2max = new ValueField(getString(R.string.conv_max1), "", "\n", true, this, (TextView) findViewById(R.id.range2max), this);
        this.range2mval = new ValueField(getString(R.string.conv_mval1), "", "\n", true, this, (TextView) findViewById(R.id.range2mval), this);

        range1min.setEnabledForEdit(true);
        range1max.setEnabledForEdit(true);
        range1mval.setEnabledForEdit(true);
        range2min.setEnabledForEdit(true);
        range2max.setEnabledForEdit(true);
        range2mval.setEnabledForEdit(true);
        range1min.setReadOnly(false);
        range2min.setReadOnly(false);

        this.range1bar = (SeekBar) findViewById(R.id.seekbar1);
        this.range2bar = (SeekBar) findViewById(R.id.seekbar2);
        this.range1bar.setOnSeekBarChangeListener(this);
        this.range2bar.setOnSeekBarChangeListener(this);

        // Bounds and mval must be loaded before the bars are sized and positioned below.
        loadPreferences();
        //SET PROGRESS BARS
        setBarRange(this.range1bar, this.range1min.getValue(), this.range1max.getValue());
        setBarRange(this.range2bar, this.range2min.getValue(), this.range2max.getValue());
        //set progress
        setBarProgress(this.range1bar, this.range1mval.getValue(), this.range1min.getValue());
        setBarProgress(this.range2bar, this.range2mval.getValue(), this.range2min.getValue());

        // Derives range2mval from row 1 and repositions bar 2 to match.
        calculateR2();
        initAds(savedInstanceState);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made by setBarProgress report fromUser as false and are skipped here.
        // This keeps the two rows from updating each other in a loop.
        if (fromUser) {
            if (seekBar.getId() == R.id.seekbar1) {
                this.range1mval.setValue(getBarValue(seekBar, this.range1min.getValue()));
                calculateR2();
                return;
            }
            // Any bar other than seekbar1 is treated as the row 2 bar.
            this.range2mval.setValue(getBarValue(seekBar, this.range2min.getValue()));
            calculateR1();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
