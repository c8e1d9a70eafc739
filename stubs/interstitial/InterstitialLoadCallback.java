// Stand-in for the interstitial ad load callback: load result callbacks, empty by default.
package interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialLoadCallback {
    public void onLoadFailed(LoadAdError error) {
    }

    /** Receives the loaded {@link Interstitial}. */
    public void onLoaded(Object ad) {
    }
}
