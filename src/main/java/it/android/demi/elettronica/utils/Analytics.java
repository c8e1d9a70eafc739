/*
 * Reports screen names, user properties and events to Firebase Analytics. Each static helper
 * fetches the FirebaseAnalytics instance for its context on every call. Screen names come from the
 * activity itself when it implements ScreenNamed, and otherwise from its class and package. Event
 * names have their spaces turned into underscores before logging. The app_version property is
 * tagged when SignatureCheck reports a mismatch, and the Stats_Report preference can switch
 * collection off.
 */
package it.android.demi.elettronica.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Analytics {

    /**
     * Lets an activity supply its own screen name, which getScreenName prefers over the name built
     * from its class.
     */
    public interface ScreenNamed {
        String getScreenName();
    }

    /**
     * Used when the activity is not ScreenNamed: a class Foo in a package whose name ends in calc
     * or conv becomes Calc/Foo, and in any other package it is just Foo.
     */
    private static String getScreenName(Activity activity) {
        if (activity instanceof ScreenNamed) {
            return ((ScreenNamed) activity).getScreenName();
        }

        String packageName = activity.getClass().getPackage().getName();
        String className = activity.getClass().getSimpleName();

        if (packageName.endsWith("calc") || packageName.endsWith("conv"))
            return "Calc/" + className;

        return className;
    }

    public static void logCurrentScreen(Activity activity) {
        // A null activity is ignored rather than passed to Firebase, here and in setCurrentScreen.
        if (activity == null) {
            return;
        }

        String screenName = getScreenName(activity);
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
    }


    public static void setCurrentScreen(Activity activity, String name) {
        if (activity == null) {
            return;
        }
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, name, null);
    }

    public static void setUserProperty(Activity a, String property, String value) {
        // Only the app_version property is checked. isValid with force false reuses the cached
        // signature result; on a mismatch a value such as 3.2 is sent as "3.2 - No cert" and
        // Crashlytics also gets the invalid_certificate key.
        if (property.equals("app_version") && !SignatureCheck.isValid(a, false)) {
            value = value.concat(" - No cert");
            FirebaseCrashlytics.getInstance().setCustomKey("invalid_certificate", true);
        }
        FirebaseAnalytics.getInstance(a).setUserProperty(property, value);
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
    }

    public static void logEvent(Activity activity, String event) {
        // Spaces become underscores, so "Open File" is logged as Open_File; the three helpers
        // below apply the same rewrite.
        FirebaseAnalytics.getInstance(activity).logEvent(event.replaceAll(" ", "_"), null);
    }


    public static void logEventWithBundle(Activity activity, String event, Bundle bundle) {
        FirebaseAnalytics.getInstance(activity).logEvent(event.replaceAll(" ", "_"), bundle);
    }

    public static void logEventWithLong(Activity activity, String event, String name, long value) {
        // Builds a fresh Bundle holding one long under the given key; logEventWithString does the
        // same for a string value.
        Bundle bundle = new Bundle();
        bundle.putLong(name, value);
        FirebaseAnalytics.getInstance(activity).logEvent(event.replaceAll(" ", "_"), bundle);
    }

    public static void logEventWithString(Activity activity, String event, String name, String string) {
        Bundle bundle = new Bundle();
        bundle.putString(name, string);
        FirebaseAnalytics.getInstance(activity).logEvent(event.replaceAll(" ", "_"), bundle);
    }

    public static void applyReportingPreference(Context context) {
        // Reads Stats_Report with a default of true and can only turn collection off; a true value
        // leaves the current state unchanged, so re-enabling needs setAnalyticsEnabled.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean reportOn = prefs.getBoolean("Stats_Report", true);
        if (!reportOn) {
            setAnalyticsEnabled(context, false);
        }
    }

    public static void activityStopped(Activity activity) {

    }

}
