/*
 * Checks whether the app may post notifications and, on Android 13 and later, asks for
 * POST_NOTIFICATIONS, possibly after a rationale dialog. The caller's callback is kept in a static
 * field while the system request is pending. The activity must pass its onRequestPermissionsResult
 * data to onPermissionResult, which matches request code 666, reports the grant and clears the
 * callback.
 */
package it.android.demi.elettronica.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import resid.DrawableResources;
import resid.StringResources;

public class NotificationPermission {
    /**
     * Holds the pending callback between requestPermission and onPermissionResult. A later call
     * replaces it.
     */
    private static ResultCallback listener;

    /**
     * Check if notifications are enabled for the app.
     */
    public static boolean notificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            return nm != null && nm.areNotificationsEnabled();
        }
        // On devices <26, notifications are enabled by default
        return true;
    }

    /**
     * Request POST_NOTIFICATIONS on Android 13+.
     * On older versions, executes immediately via callback.
     */
    public static void requestPermission(Activity activity, ResultCallback cb) {
        // Stored before any branch, so a callback answered at once stays stored until
        // onPermissionResult clears it.
        listener = cb;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    // Show rationale and then request permission
                    showRationaleDialog(activity);
                } else {
                    // Request directly
                    requestPostNotificationsPermission(activity);
                }
            } else {
                // Already granted
                if (cb != null) cb.onResult(true);
            }
        } else {
            // < Android 13, no runtime permission needed
            if (cb != null) cb.onResult(true);
        }
    }

    /**
     * Hook this into Activity.onRequestPermissionsResult().
     */
    public static void onPermissionResult(int requestCode, int[] results) {
        // 666 is the code that requestPostNotificationsPermission uses. Results for other codes,
        // or with no stored callback, are ignored.
        if (requestCode == 666 && listener != null) {
            // An empty results array, which happens when the request is interrupted, counts as
            // denied.
            boolean granted = results.length > 0 &&
                    results[0] == PackageManager.PERMISSION_GRANTED;
            listener.onResult(granted);
            listener = null;
        }
    }

    private static void requestPostNotificationsPermission(Activity activity) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                666
        );
    }

    /**
     * The positive button goes on to the system request. The negative button reports false but
     * leaves listener set.
     */
    private static void showRationaleDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(StringResources.rationaleTitle)
                .setMessage(StringResources.rationaleMessage)
                .setIcon(DrawableResources.ic_launcher)
                .setPositiveButton(StringResources.closeLabel, (dialog, which) ->
                        requestPostNotificationsPermission(activity))
                .setNegativeButton(StringResources.cancelLabel, (dialog, which) -> {
                    if (listener != null) listener.onResult(false);
                })
                .show();
    }

    public interface ResultCallback {
        void onResult(boolean granted);
    }
}
