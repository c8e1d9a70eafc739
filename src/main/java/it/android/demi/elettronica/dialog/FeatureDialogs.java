/*
 * Builds two plain upgrade prompts on the given activity. showSimpleDialog offers only a cancel
 * button. showFeatureDialog logs an analytics event for each button and, when asked, adds buttons
 * that open the in-app info screen on its get_pro tab or the store page of the pro package,
 * passing the caller's referrer along.
 */
package it.android.demi.elettronica.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.InfoScreen;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.IntentUtil;

public class FeatureDialogs {
    public static void showSimpleDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.feature_na_pro_dialog_message)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showFeatureDialog(final Activity activity, boolean showGoToInfo, String referrer) {
        // The cancel button is always present and only logs before the dialog closes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.feature_na_dialog_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Analytics.logEvent(activity, "feature_na_dialog_cancel");
                        }
                    });
        if(showGoToInfo) {
            // A final copy gives the anonymous positive-button listener a value it can capture.
            final String finalReferrer = referrer;
            dialog.setNeutralButton(R.string.get_pro, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Each upgrade button logs two events: one specific to this dialog and one
                    // shared click event whose source parameter names this dialog.
                    Analytics.logEvent(activity, "feature_na_dialog_more");
                    Analytics.logEventWithString(activity, "get_more_click", "source", "feature_na_dialog");
                    Intent intent = new Intent(activity, InfoScreen.class);
                    // The extra key is prefixed with the package name, so a package p gives the
                    // key p.tab.
                    intent.putExtra(activity.getPackageName() + ".tab", "get_pro");
                    activity.startActivity(intent);
                }
            }).setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Analytics.logEvent(activity, "feature_na_dialog_buy");
                    Analytics.logEventWithString(activity, "buy_click", "source", "feature_na_dialog");
                    IntentUtil.openStoreWithReferrer(activity, "it.android.demi.elettronica.pro", "Electrodoc", finalReferrer);
                }
            });
        }
        dialog.show();
    }
}
