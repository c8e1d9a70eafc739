package it.android.demi.elettronica.activity;

import android.app.Activity;
import android.os.Bundle;

import it.android.demi.elettronica.utils.IntentUtil;

/**
 * Started from the update notification: opens the store page of the app, then closes.
 */
public class NotificationHandler extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key has no package prefix, as AppUpdateCheckTask writes it.
        if ("lauch_market_to_update".equals(getIntent().getStringExtra(".notification")))
            IntentUtil.openStore(this, getPackageName());
        finish();
    }
}
