// Stand-in for Firebase Crashlytics: custom keys are kept in memory and logged; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, Object> customKeys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, boolean value) {
        // Crashlytics itself attaches these keys to later crash reports.
        customKeys.put(key, value);
        Log.d("FirebaseCrashlytics", "custom key " + key + "=" + value);
    }
}
