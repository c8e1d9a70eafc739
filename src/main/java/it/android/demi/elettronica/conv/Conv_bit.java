/*
 * A bare calculator screen that shows the conv_bit layout, stores no inputs and ignores clicks.
 */
package it.android.demi.elettronica.conv;

import android.os.Bundle;
import android.view.View;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;

import java.util.ArrayList;

public class Conv_bit extends CalcActivity implements View.OnClickListener{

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
        // An empty list means there is nothing for loadPreferences to restore.
        inputs = new ArrayList();
    }
}
