/*
 * Maps a theme preference string to an AppCompat night mode and applies it to the whole app.
 * "light" and "dark" force a mode; any other non-null value follows the system on Android 9 and
 * later, and follows battery saver before that. A null value leaves the current mode unchanged.
 */
package it.android.demi.elettronica.utils;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeUtil {

    public static void applyTheme(String stringPreference) {
        if (stringPreference == null) return;

        int mode;
        if (stringPreference.equals("light")) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (stringPreference.equals("dark")) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            } else {
                mode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
            }
        }

        // setDefaultNightMode is app-wide and affects activities created or recreated after this
        // call.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

}
