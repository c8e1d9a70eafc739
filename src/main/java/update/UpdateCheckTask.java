/*
 * Base task that asks the server whether a newer app version or a new announcement exists, and
 * reacts on the main thread. doInBackground sends the installed version code, SDK level, a flavor
 * tag and the device language, and returns the parsed UpdateCheck or null. handleUpdateCheck then
 * queues preference writes on one editor and decides between a forced dialog, a notification or a
 * plain dialog. It shows a new announcement and lets the subclass add its own preferences before
 * applying the editor once. Subclasses supply the three abstract hooks for announcement display,
 * extra preferences and the notification.
 */
package update;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import it.android.demi.elettronica.api.ElectroApiInterface;
import it.android.demi.elettronica.api.UpdateCheck;
import it.android.demi.elettronica.dialog.UpdateDialogFragment;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntentUtil;
import it.android.demi.elettronica.utils.NotificationPermission;

import java.lang.ref.WeakReference;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class UpdateCheckTask extends AsyncTask<Void, Void, UpdateCheck> {

    /**
     * Weak so the task does not hold a closed activity; raw, so reads need a cast.
     */
    private final WeakReference activityRef;
    private final ElectroApiInterface api;

    /**
     * Installed version, compared with the server's version numbers in handleUpdateCheck.
     */
    private final int versionCode;
    /**
     * Read once here so flavor() can run on the background thread without touching the activity.
     */
    private final String packageName;

    public UpdateCheckTask(FragmentActivity activity, int versionCode) {
        activityRef = new WeakReference<>(activity);
        api = new Retrofit.Builder()
                .baseUrl(IntentUtil.serverUrl(activity, "https://docs-api.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ElectroApiInterface.class);
        this.versionCode = versionCode;
        packageName = activity.getPackageName();
    }

    /**
     * Maps the package name to a tag and leaves an unknown package as an empty base. If bit 0x10
     * of the feature flags is set, "_bb" is appended. For example, the pro package with the bit
     * set gives "pro_bb", and an unknown package with the bit set gives just "_bb".
     */
    private String flavor() {
        String flavor = "";
        if (packageName.equals("it.android.demi.elettronica.pro"))
            flavor += "pro";
        else if (packageName.equals("it.android.demi.elettronica"))
            flavor += "free";
        else if (packageName.startsWith("it.demi.electrodroid.octopart"))
            flavor += "octo";
        else if (packageName.equals("it.demi.elettronica.db.avr"))
            flavor += "avrdb";
        else if (packageName.equals("it.android.demi.elettronica.db.pic"))
            flavor += "picdb";
        if ((FeatureFlags.getInstance().getFlags() & 0x10) > 0) {
            flavor += "_bb";
        }
        return flavor;
    }

    /**
     * Yields null when cancelled or on any exception, and also when the HTTP response is
     * unsuccessful, because body() is then null.
     */
    @Override
    protected UpdateCheck doInBackground(Void... voids) {
        try {
            if (isCancelled())
                return null;
            return api.checkUpdate(versionCode, Build.VERSION.SDK_INT, flavor(),
                    Locale.getDefault().getLanguage()).execute().body();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(UpdateCheck checks) {
        handleUpdateCheck(checks);
    }

    /**
     * Returns with no preference change if there is no response, the task was cancelled or the
     * activity is gone.
     */
    protected void handleUpdateCheck(UpdateCheck checks) {
        if (checks == null || activityRef == null || isCancelled())
            return;
        FragmentActivity activity = (FragmentActivity) activityRef.get();
        if (activity == null)
            return;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // One editor collects every write, including the subclass's, and is applied once at the
        // end.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ca", System.currentTimeMillis());//last_api_poll

        /* Check for update */
        if (versionCode < checks.getVersionInt()) {
            int forcedVersion = checks.getForceVersionInt();
            // Forcing needs both the server flag and an installed version at or below the forced
            // version. For example, installed 100, server 120, forced 110 and flag true gives
            // forced. An installed 115 with the same data is not forced.
            boolean forceUpdate = versionCode <= forcedVersion && checks.getForceUpdate();
            editor.putBoolean("ur", forceUpdate);
            editor.putInt("ua", forcedVersion);

            // This return skips the editor's apply, so the poll time and update flags queued above
            // are not saved. The announcement and applyPrefs steps are skipped too.
            if (activity.isFinishing())
                return;

            // A forced update always gets the dialog with false; otherwise the notification is
            // used when notifications are enabled, and the dialog with true when they are not.
            if (forceUpdate)
                UpdateDialogFragment.show(activity, checks.getVersion(), false);
            else if (NotificationPermission.notificationsEnabled(activity)) {
                showUpdateNotification(activity, checks);
            } else {
                UpdateDialogFragment.show(activity, checks.getVersion(), true);
            }
        }

        /* Check for announce */
        UpdateCheck.Announce announce = checks.getAnnounce();
        // An announcement is shown only when its id differs from "an_id", so it is not shown
        // twice. It is stored as JSON, and "an_hi" is reset to false. With the stored default 0,
        // an announcement whose id is 0 is never shown.
        if (announce != null) {
            int announceId = announce.getId();
            int lastAnnounceid = prefs.getInt("an_id", 0);
            if (announceId != lastAnnounceid) {
                editor.putInt("an_id", announceId);
                String json = new Gson().toJson(announce);
                editor.putString("an_an", json);
                editor.putBoolean("an_hi", false);
                showAnnouncement(activity, announce);
            }
        }

        // The subclass writes into the same editor before it is applied, so its values are saved
        // together with the rest.
        applyPrefs(activity, checks, editor);

        editor.apply();
    }

    /**
     * Subclass hooks, all called on the main thread from handleUpdateCheck with a live activity.
     */
    protected abstract void showAnnouncement(FragmentActivity activity, UpdateCheck.Announce an);

    protected abstract void applyPrefs(FragmentActivity activity, UpdateCheck checks, SharedPreferences.Editor editor);

    protected abstract void showUpdateNotification(FragmentActivity activity, UpdateCheck checks);
}
