/*
 * Converts between the star (Y) and delta forms of a three-resistor network and shows both forms
 * side by side. Tapping any of the six resistor views opens SetValueDialog for that field, with
 * the view id as the request code. The returned value is stored in the chosen field, and the other
 * form is recomputed from the side that was edited. Only the three delta resistors are saved, so
 * on start the star side is derived from them.
 */
package it.android.demi.elettronica.calc;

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

public class Calc_y_delta
        extends CalcActivity
        implements View.OnClickListener {

    /**
     * The formulas pair R1 with Ra, R2 with Rb and R3 with Rc. Each star leg uses the two delta
     * sides it is not paired with.
     */
    private ValueField starR1, starR2, starR3, deltaRa, deltaRb, deltaRc;

    /**
     * Each star leg is the product of the two delta sides not paired with it, divided by the sum
     * of all three sides. With Ra = Rb = Rc = 100 Ω, each leg is 100·100/300 ≈ 33.33 Ω.
     */
    private void deltaToStar() {
        starR1.setValue(deltaRb.getValue() * deltaRc.getValue()
                / (deltaRa.getValue() + deltaRb.getValue() + deltaRc.getValue()));
        starR2.setValue(deltaRa.getValue() * deltaRc.getValue()
                / (deltaRa.getValue() + deltaRb.getValue() + deltaRc.getValue()));
        starR3.setValue(deltaRa.getValue() * deltaRb.getValue()
                / (deltaRa.getValue() + deltaRb.getValue() + deltaRc.getValue()));
    }

    /**
     * This is the inverse of deltaToStar: each delta side is R1R2 + R2R3 + R3R1 divided by its
     * paired star leg. With all legs at 33.33 Ω the numerator is about 3333.3, so each side comes
     * back as 100 Ω.
     */
    private void starToDelta() {
        deltaRa.setValue((starR1.getValue() * starR2.getValue() +
                starR2.getValue() * starR3.getValue() +
                starR3.getValue() * starR1.getValue()) / starR1.getValue());
        deltaRb.setValue((starR1.getValue() * starR2.getValue() +
                starR2.getValue() * starR3.getValue() +
                starR3.getValue() * starR1.getValue()) / starR2.getValue());
        deltaRc.setValue((starR1.getValue() * starR2.getValue() +
                starR2.getValue() * starR3.getValue() +
                starR3.getValue() * starR1.getValue()) / starR3.getValue());
    }

    @Override
    protected void initInputs() {
        // The list is rebuilt on each call. The three 100 Ω defaults produce the 33.33 Ω star
        // values traced above.
        inputs = new ArrayList<>();
        inputs.add(new PrefBinding("y_delta_Ra", deltaRa, 100f));
        inputs.add(new PrefBinding("y_delta_Rb", deltaRb, 100f));
        inputs.add(new PrefBinding("y_delta_Rc", deltaRc, 100f));
    }

    @Override
    public void onActivityResult(int theCode, int resultCode, Intent data) {
        super.onActivityResult(theCode, resultCode, data);
        // Results from the share flow carry no component value, so the method stops here before
        // reading a value.
        if (theCode == AppConstants.shareRequestCode) return;
        if (resultCode == RESULT_OK) {
            double v = data.getDoubleExtra(getPackageName() + ".comp_value", 0.0d);
            // The merged code is compared against the six view ids, because onClick launches the
            // dialog with the clicked view's id as the request code.
            int requestCode = mergeRequestCode(R.id.calc_y_delta_R1, theCode);
            // Editing a star leg rewrites all three delta sides, and editing a delta side rewrites
            // all three star legs. After each edit both columns describe the same network.
            if (requestCode == R.id.calc_y_delta_R1) {
                starR1.setValue(v);
                starToDelta();
            } else if (requestCode == R.id.calc_y_delta_R2) {
                starR2.setValue(v);
                starToDelta();
            } else if (requestCode == R.id.calc_y_delta_R3) {
                starR3.setValue(v);
                starToDelta();
            } else if (requestCode == R.id.calc_y_delta_Ra) {
                deltaRa.setValue(v);
                deltaToStar();
            } else if (requestCode == R.id.calc_y_delta_Rb) {
                deltaRb.setValue(v);
                deltaToStar();
            } else if (requestCode == R.id.calc_y_delta_Rc) {
                deltaRc.setValue(v);
                deltaToStar();
            }
        }
    }

    @Override
    public void onClick(View p1) {
        String pName = this.getPackageName();
        Intent i = new Intent(this, SetValueDialog.class);
        int id = p1.getId();
        if (id == R.id.calc_y_delta_R1) {
            starR1.fillIntent(i, pName);
        } else if (id == R.id.calc_y_delta_R2) {
            starR2.fillIntent(i, pName);
        } else if (id == R.id.calc_y_delta_R3) {
            starR3.fillIntent(i, pName);
        } else if (id == R.id.calc_y_delta_Ra) {
            deltaRa.fillIntent(i, pName);
        } else if (id == R.id.calc_y_delta_Rb) {
            deltaRb.fillIntent(i, pName);
        } else if (id == R.id.calc_y_delta_Rc) {
            deltaRc.fillIntent(i, pName);
        }
        // The view id doubles as the request code, so onActivityResult can tell which field the
        // returned value belongs to.
        startActivityForResult(i, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_y_delta);
        setTitle(R.string.menu_y_delta);

        starR1 = new ValueField("R1", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_y_delta_R1), this);
        starR2 = new ValueField("R2", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_y_delta_R2), this);
        starR3 = new ValueField("R3", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_y_delta_R3), this);
        deltaRa = new ValueField("Ra", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_y_delta_Ra), this);
        deltaRb = new ValueField("Rb", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_y_delta_Rb), this);
        deltaRc = new ValueField("Rc", "\u2126", "\n", false, this,
                (TextView) findViewById(R.id.calc_y_delta_Rc), this);
        // loadPreferences runs after all six fields are built. deltaToStar then derives the star
        // column, which is not saved.
        loadPreferences();
        deltaToStar();
        initAds(savedInstanceState);
    }
}
