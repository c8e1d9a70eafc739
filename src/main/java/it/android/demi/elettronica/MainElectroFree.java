/*
 * Main activity variant that sets its display flags to 0 before MainActivity's onCreate runs.
 * After that call it creates the AdManager bound to the layAd view.
 */
package it.android.demi.elettronica;

import android.os.Bundle;

import it.android.demi.elettronica.activity.MainActivity;
import it.android.demi.elettronica.utils.AdManager;

public class MainElectroFree extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initDisplayFlags(0);
        super.onCreate(savedInstanceState);
        adManager = new AdManager(this, R.id.layAd, 0);
    }

}
