/*
 * A calculator screen that loads the conv_bit layout, keeps no stored inputs and has a click
 * handler that does nothing.
 */
package it.android.demi.elettronica.conv;

import android.os.Bundle;
import android.view.View;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;

import java.util.ArrayList;

public class Conv_dimension extends CalcActivity implements View.OnClickListener{

    String[] units=new String[]{"mm","inch","mil"};

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conv_bit);
        loadPreferences();
    }

    @Override
    protected void initInputs() {
        // Empty, so no preference values are bound or restored for this screen.
        inputs = new ArrayList();
    }
}
