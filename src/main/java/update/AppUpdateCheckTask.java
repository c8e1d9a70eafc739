/*
 * Supplies the app-specific parts of the update check that UpdateCheckTask leaves abstract. It
 * routes announcements to MainActivity and writes the everycirc flag into the base class's pending
 * preference editor. It also updates matching rows in the list content provider and posts the
 * "update available" notification. The base class calls these hooks from handleUpdateCheck and
 * applies the shared editor afterwards.
 */
package update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.MainActivity;
import it.android.demi.elettronica.activity.NotificationHandler;
import it.android.demi.elettronica.api.UpdateCheck;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.provider.ListProvider;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.FormatUtil;

public final class AppUpdateCheckTask extends UpdateCheckTask {
    
    public AppUpdateCheckTask(FragmentActivity activity, int versionCode) {
        super(activity, versionCode);
    }

    /**
     * The cast requires the task to have been created with a MainActivity; any other
     * FragmentActivity fails with a ClassCastException.
     */
    @Override
    protected void showAnnouncement(FragmentActivity activity, UpdateCheck.Announce an) {
        ((MainActivity) activity).showAnnouncement(an);
    }

    /**
     * The preference write only lands when the base class applies the editor, but the content
     * provider update below takes effect immediately.
     */
    @Override
    protected void applyPrefs(FragmentActivity activity, UpdateCheck checks, SharedPreferences.Editor editor) {
        /* Check for everycirc compatibility. */
        boolean enableEverycirc = checks.getEnableEverycirc();
        editor.putBoolean("enable_everycirc_top", enableEverycirc);

        ContentValues val = new ContentValues();
        // Stores 3 when the flag is on and 0 when it is off in the tipo column.
        if (enableEverycirc)
            val.put("tipo", 3);
        else
            val.put("tipo", 0);
        // Only rows whose class column equals the given value are changed; if none match, nothing
        // happens.
        activity.getContentResolver().update(ListProvider.listUri, val,
                "class = ?",
                new String[]{"com.everycircuit"});
    }

    @Override
    protected void showUpdateNotification(FragmentActivity activity, UpdateCheck checks) {
        /* Prepare intent which is triggered if the
          notification is selected
         */
        Intent intent = new Intent(activity, NotificationHandler.class);
        // NotificationHandler reads this extra to decide what to do when the notification is
        // tapped.
        intent.putExtra(".notification", "lauch_market_to_update");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // On API 31 and later a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there; FLAG_UPDATE_CURRENT refreshes extras on an existing intent with request
        // code 0.
        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older versions post the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* Create or update. */
            NotificationChannel channel = new NotificationChannel(AppConstants.updateChannelKey, activity.getString(R.string.pref_update),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The same formatted text serves as content, ticker and expanded big text.
        String text = FormatUtil.formatString(activity, checks.getVersion());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, AppConstants.updateChannelKey)
                .setContentIntent(pIntent)
                .setContentTitle(activity.getString(R.string.notification_update_available,
                        activity.getString(R.string.app_name)))
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.drawable.ic_update)
                .setColor(ContextCompat.getColor(activity, R.color.accent))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // Not the plugin notification's id, so an app update and a plugin update can
        // be shown together.
        notificationManager.notify(AppConstants.updateNotificationId, builder.build());

        // Logged after notify, so the event records notifications that were actually posted.
        Analytics.logEvent(activity, "notification_show_app_update");
    }
}
