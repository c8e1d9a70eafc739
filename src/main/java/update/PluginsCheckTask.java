/*
 * Checks the server in the background for newer plugin data and posts a notification when it has
 * changed since the last check. doInBackground fetches the Plugins response, and onPostExecute
 * hands it to showPluginsUpdate on the main thread. That method compares the server's last-update
 * value with the one stored under "cpl" and notifies only when a baseline already exists and the
 * server value is larger. It then stores the new value and the check time either way.
 */
package update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.PluginList;
import it.android.demi.elettronica.api.ElectroApiInterface;
import it.android.demi.elettronica.api.Plugins;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.IntentUtil;

import java.lang.ref.WeakReference;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class PluginsCheckTask extends AsyncTask<Void, Void, Plugins> {
    /**
     * A weak reference so a pending task does not keep a closed activity in memory; it is a raw
     * type, so reads must cast.
     */
    private final WeakReference activityRef;
    private final ElectroApiInterface api;

    public PluginsCheckTask(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
        // The base URL comes from IntentUtil.serverUrl, which is given a default address.
        api = new Retrofit.Builder()
                .baseUrl(IntentUtil.serverUrl(activity, "https://docs-api.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ElectroApiInterface.class);
    }

    /**
     * Yields null when cancelled or on any exception; with Retrofit, a non-success HTTP response
     * also gives a null body.
     */
    @Override
    protected Plugins doInBackground(Void... params) {
        try {
            if (isCancelled())
                return null;
            return api.getPlugins(0).execute().body();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Plugins checks) {
        showPluginsUpdate(checks);
    }

    /**
     * Returns silently if there is no response, the task was cancelled, or the activity has been
     * collected, so in those cases no preference is touched.
     */
    protected void showPluginsUpdate(Plugins checks) {
        if (checks == null || activityRef == null || isCancelled())
            return;
        FragmentActivity activity = (FragmentActivity) activityRef.get();
        if (activity == null)
            return;
        // check for plugins update
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // A stored 0 means no earlier check has recorded a value.
        long pluginsCheck = prefs.getLong("cpl", 0);//last_version_plugins_check
        long pluginsVer = checks.getLastUpdate();
        // The first check only records a baseline, with no notification. For example, with stored
        // 0 and server 500 nothing is shown and 500 is saved. On a later check where the server
        // reports 600, 600 > 500 and the notification appears.
        if (pluginsVer > pluginsCheck && pluginsCheck != 0) {
            // Builds the back stack from PluginList's declared parent, so pressing back after
            // tapping leaves through that parent activity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity).addNextIntentWithParentStack(new Intent(activity, PluginList.class));
            // Mutability must be declared from API 31, hence FLAG_IMMUTABLE there.
            PendingIntent notifyPluginsIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; older versions post without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                /* Create or update. */
                NotificationChannel channel = new NotificationChannel(AppConstants.updateChannelKey, activity.getString(R.string.pref_update),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, AppConstants.updateChannelKey)
                    .setContentIntent(notifyPluginsIntent)
                    .setContentTitle(activity.getString(R.string.notification_update_available_s_plugins, activity.getString(R.string.app_name)))
                    .setContentText(activity.getString(R.string.tap_to_check, activity.getString(R.string.app_name)))
                    .setTicker(activity.getString(R.string.tap_to_check, activity.getString(R.string.app_name)))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(activity.getString(R.string.tap_to_check, activity.getString(R.string.app_name))))
                    .setSmallIcon(R.drawable.ic_update)
                    .setColor(ContextCompat.getColor(activity, R.color.accent))
                    .setAutoCancel(true);

            // Posted under the plugins notification id, so it replaces an earlier plugins notice
            // but not an app update notice.
            notificationManager.notify(AppConstants.pluginsNotificationId, builder.build());
            Analytics.logEvent(activity, "notification_show_plugins_update");
        }
        // Runs whether or not a notification was shown, so "cpl" always follows the server value,
        // even a smaller one. "cp" records the time of this check; apply writes asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("cpl", pluginsVer);
        editor.putLong("cp", System.currentTimeMillis());
        editor.apply();
    }
}
