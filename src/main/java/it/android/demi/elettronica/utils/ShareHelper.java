/*
 * Shares a link as plain text through the system chooser, shortening it first. shortenAndShare
 * builds the long URL from a base and query parameters, shows a non-cancelable progress dialog and
 * asks YourlsApiClient for a short link. Either callback dismisses the dialog and calls shareText
 * with the short link or, on failure, with the long URL. Nothing is shared if the activity is
 * already finishing when shortenAndShare runs.
 */
package it.android.demi.elettronica.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.api.YourlsApiClient;
import it.android.demi.elettronica.dialog.FeatureDialogs;
import it.android.demi.elettronica.lib.AppConstants;

import java.util.Map;

public class ShareHelper {

    /**
     * Does nothing for a null or finishing activity. The message is the text, a blank line and the
     * URL.
     */
    private static void shareText(Activity activity, String dialogTitle, String shareText, String url) {
        if (activity != null && !activity.isFinishing()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + url);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_interest));
            shareIntent.setType("text/plain");
            try {
                // The chooser result comes back with request code AppConstants.shareRequestCode.
                activity.startActivityForResult(Intent.createChooser(shareIntent, dialogTitle), AppConstants.shareRequestCode);
            } catch (ActivityNotFoundException ignored) {
                // With no handler for the chooser, a simple dialog is shown on the UI thread, and
                // only if the activity is still alive.
                activity.runOnUiThread(() -> {
                    if (!activity.isFinishing()) {
                        FeatureDialogs.showSimpleDialog(activity);
                    }
                });
            }
        }
    }


    public static void shortenAndShare(Activity activity, final String baseUrl, boolean forceArgs, Map<String, String> queryParams, final String dialogTitle, final String shareText) {

        if (activity == null) return;

        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

        if (queryParams != null) {
            // Entries with null values are skipped, and any exception on one entry drops only that
            // entry. For example, base …/p with a=1 and b=null gives …/p?a=1.
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                try {
                    String value = entry.getValue();
                    if (value != null) {
                        builder.appendQueryParameter(entry.getKey(), value);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        final String longUrl = builder.build().toString();

        // Not cancelable, so it stays up until one of the callbacks dismisses it.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.loading));
        progress.setCancelable(false);

        // Only show progress dialog if activity is still valid
        if (!activity.isFinishing()) {
            progress.show();
            // Use YOURLS API client to get short URL
            YourlsApiClient.getShortUrl(activity, longUrl, new YourlsApiClient.ShortLinkCallback() {
                @Override
                public void onShortLinkReceived(String shortUrl) {
                    // Hide progress and share the short URL
                    if (progress.isShowing() && !activity.isFinishing()) {
                        progress.dismiss();
                    }
                    // shareText checks the activity again, because it may have finished while the
                    // request was in progress.
                    shareText(activity, dialogTitle, shareText, shortUrl);
                }

                @Override
                public void onShortLinkFailed() {
                    // Hide progress and fall back to the long URL
                    if (progress.isShowing() && !activity.isFinishing()) {
                        progress.dismiss();
                    }
                    shareText(activity, dialogTitle, shareText, longUrl);
                }
            });
        }
    }
}
