/*
 * Fills the banner's fallback with the buy_pro text and the launcher icon. A tap on it logs a
 * get_more_click event with source ad_fallback and opens InfoScreen.
 */
package it.android.demi.elettronica.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.InfoScreen;

/**
 * The app's banner. When no ad shows, its fallback bar offers the Pro version and leads to the
 * info screen's "get_pro" tab.
 */
public class AdManager extends AdBannerController {

    public AdManager(Activity activity, int containerId, int unitIndex) {
        super(activity, containerId, unitIndex);
    }

    @Override
    protected void onFallbackClick() {
        Analytics.logEventWithString(activity, "get_more_click", "source", "ad_fallback");
        Intent intent = new Intent(activity, InfoScreen.class);
        // The extra key uses the package name as its prefix, the same scheme ValueField uses for
        // its dialog extras.
        intent.putExtra(activity.getPackageName() + ".tab", "get_pro");
        activity.startActivity(intent);
    }

    @Override
    protected void customizeFallback(TextView textView, ImageView imageView) {
        textView.setText(R.string.buy_pro);
        imageView.setImageResource(R.mipmap.ic_launcher);
    }
}
