// Stand-in for an interstitial ad: every load fails, so no interstitial ever exists.
package interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class Interstitial {
    private static final String TAG = "Interstitial";

    /** Answers later on the main thread, like a network reply, and always with a failure. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialLoadCallback callback) {
        Log.d(TAG, "load " + adUnitId + ": no ad is served");
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoadFailed(LoadAdError.noFill()));
    }

    public abstract void setContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
