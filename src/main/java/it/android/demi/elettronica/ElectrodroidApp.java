/*
 * Application setup that runs once per process. It applies the analytics reporting preference,
 * applies the saved theme, and initializes ads unless the package name ends in ".pro".
 */
package it.android.demi.elettronica;

import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import it.android.demi.elettronica.utils.AdBannerController;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.ThemeUtil;

public class ElectrodroidApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.applyReportingPreference(this);
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("Theme", "default");
        // The theme is read from key "Theme", with "default" when the key is unset; the null check
        // guards against a stored null.
        if (theme != null)
            ThemeUtil.applyTheme(theme);
        if (!this.getPackageName().endsWith(".pro")) {
            AdBannerController.initializeAds(this);
        }
    }

}
