/*
 * Collects static helpers for intents, store and web links, plugins, package and version lookups,
 * screen metrics, network state and preference checks. Store links depend on FeatureFlags bits
 * 0x10 and 0x20, which pick between a fixed web URL, an alternate store scheme and the market
 * scheme. Each launch catches ActivityNotFoundException and reports it as a false return instead
 * of throwing. Several checks read the default SharedPreferences.
 */
package it.android.demi.elettronica.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.List;

public class IntentUtil {

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept the DEFAULT category, which is
     * what a plain startActivity would reach.
     */
    public static boolean hasActivityFor(Activity caller, String action) {
        Intent intent = new Intent(action);
        PackageManager pkgmgr = caller.getPackageManager();
        int resolveFlags = PackageManager.MATCH_DEFAULT_ONLY;

        List<ResolveInfo> pkgs = pkgmgr.queryIntentActivities(intent, resolveFlags);

        return pkgs.size() > 0;
    }

    /**
     * Checks for the asset by opening and closing it. Any exception, a missing file included,
     * gives false.
     */
    public static boolean assetExists(Context c, String filename) {
        try {
            AssetManager as = c.getResources().getAssets();
            InputStream is = as.open(filename);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int screenWidthDp(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Divides pixels by density and truncates, so 1080 px at density 2.625 gives 411 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Returns null when no activity matches the action and category. If none of the matches
     * belongs to packageName, the returned intent carries only the action and the extras, with no
     * class and no category.
     */
    public static Intent findIntentActivity(Context context, String packageName, String action, String category, Bundle data) {
        // Look for the original activity
        PackageManager pkgmgr = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(category);
        List<ResolveInfo> pkgs = pkgmgr.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (pkgs.size() == 0)
            return null;

        Intent callIntent = new Intent(action);

        // Set activity package/class
        for (ResolveInfo ri : pkgs) {
            if (packageName.equals(ri.activityInfo.packageName)) {
                callIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                break;
            }
        }
        callIntent.putExtras(data);
        return callIntent;
    }

    public static boolean openStore(Context context, String packageName) {
        if (context == null)
            return false;

        // With bit 0x10 set, the app's own package is sent to a fixed web-store URL instead. The
        // method then returns false even though openUrl may have succeeded.
        if ((FeatureFlags.getInstance().getFlags() & 0x10) > 0 && packageName.equals("it.android.demi.elettronica")) {
            openUrl(context, "https://appworld.blackberry.com/webstore/content/84517");
            return false;
        }

        Uri uri;
        // Bit 0x20 selects the alternate store scheme; otherwise the market details URI is used.
        if ((FeatureFlags.getInstance().getFlags() & 0x20) > 0) {
            uri = Uri.parse("amzn://apps/android?p=" + packageName);
        } else {
            uri = Uri.parse("market://details?id=" + packageName);
        }

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (ActivityNotFoundException e) {
            // When no app handles the store URI, the matching https page is tried; false is
            // returned only if that also has no handler.
            if ((FeatureFlags.getInstance().getFlags() & 0x20) > 0) {
                uri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
            } else {
                uri = Uri.parse("https://market.android.com/details?id=" + packageName);
            }

            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }

    /**
     * Appends a referrer to the package string, so that "x" with source app and medium menu yields
     * id=x&referrer=utm_source%3Dapp%26utm_medium%3Dmenu. The escaped = and & keep both utm pairs
     * inside the referrer value. With bit 0x10 set, no referrer is added.
     */
    public static boolean openStoreWithReferrer(Context context, String packageName, String campaignSource, String campaignMedium) {
        if ((FeatureFlags.getInstance().getFlags() & 0x10) > 0)
            return openStore(context, packageName);
        else
            return openStore(context, packageName + "&referrer=utm_source%3D" + campaignSource + "%26utm_medium%3D" + campaignMedium);
    }

    public static boolean openUrl(Context context, String url) {
        if (context == null)
            return false;

        Intent goToWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            context.startActivity(goToWebsite);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets the keep screen on window flag.
     * @param activity The activity.
     * @param keepOn Set to true to not turn the screen off.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static int dpToPx(Context context, int dips) {
        // Rounds down through the int cast, so 16 dp at density 2.0 gives 32 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dips, context.getResources().getDisplayMetrics());
    }

    /**
     * The explicit class name makes the intent target exactly one component, while the PLUGIN
     * action and the category still have to match its filter.
     */
    public static Intent createPluginIntent(Context context,
                                            String pluginPackage, String pluginClass,
                                            String category) {
        Intent intent = new Intent("electrodroid.intent.action.PLUGIN");
        intent.addCategory(category);
        intent.setClassName(pluginPackage, pluginClass);
        return intent;
    }

    /**
     * True when the named plugin class resolves for the plugin action and category among DEFAULT
     * activities.
     */
    public static boolean isPluginAvailable(Activity caller,
                                            String pluginPackage,
                                            String pluginClass, String category) {

        Intent intent = createPluginIntent(caller, pluginPackage, pluginClass, category);
        PackageManager pkgmgr = caller.getPackageManager();
        int resolveFlags = PackageManager.MATCH_DEFAULT_ONLY;

        List<ResolveInfo> pkgs = pkgmgr.queryIntentActivities(intent, resolveFlags);

        return pkgs.size() > 0;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays -1 if the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // A null context gives an empty string, and a failed lookup gives "-".
        if (context == null)
            return "";

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName = "-";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        if (cm == null) return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A connection still being set up counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }

        return true;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * False while an update that the server marked as forced (prefs "ur", "ua") is pending.
     */
    public static boolean isAppSupported(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // False only when "ur" is true and the installed version code is at or below "ua". With ur
        // true and ua 120, version 118 gives false and version 121 gives true.
        return !(prefs.getBoolean("ur", false) && getVersionCode(activity) <= prefs.getInt("ua", 0));
    }

    /**
     * Rows with tipo bit 0x100 (the online datasheet search) need the network.
     */
    public static boolean isRequirementMet(Context context) {
        // Only checks whether a network is connected or connecting.
        return isNetworkAvailable(context);
    }

    /**
     * The app's servers can be replaced by another one (setting "server", e.g. a stand-in on this
     * machine): its origin takes the place of the address's scheme and host.
     */
    public static String serverUrl(Context context, String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server", null);
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
