/*
 * Manages a banner ad inside a LinearLayout container, plus optional interstitial and rewarded
 * ads, for one Activity using the Google Mobile Ads SDK. The three-argument constructor sizes and
 * builds the banner. refreshBanner then either loads it or, when offline or after a load failure,
 * swaps in a fallback view whose text, icon and click action come from subclasses. The banner
 * listener removes the fallback or records the load time that throttles reloads. Interstitials
 * load once a unit is set and are shown at most once per refresh interval, a limit held in static
 * fields shared by every controller.
 */
package it.android.demi.elettronica.utils;

import resid.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public abstract class AdBannerController {

    /**
     * Shared by all instances: the minimum gap between interstitial shows, five minutes unless
     * setRefreshInterval changes it.
     */
    private static long refreshInterval = 5 * 60 * 1000;
    /**
     * Static, so an interstitial shown by one controller delays the next show from any other; the
     * starting zero lets the first show happen at once.
     */
    private static long lastRefreshTime = 0;

    protected Activity activity;
    private LinearLayout container;
    private AdView bannerView;
    private AdSize adSize;
    /**
     * Height in dp of the fallback view, set in initBannerSize and possibly raised by AdCheckTask.
     */
    private int adHeight;
    private int adUnitIndex = 0;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private String interstitialUnitId;
    /**
     * Set only in the banner's onAdLoaded when no fallback is present; zero means no banner has
     * loaded since this controller was created.
     */
    private long lastAdLoadTime = 0;

    /**
     * Runs AdDeviceCheck.isTestDevice off the main thread and, back on the main thread, adds 15 dp
     * to adHeight when it returns true. A fallback built before the task finishes uses the height
     * without this increase.
     */
    private class AdCheckTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean runAdCheck(Void... args) {
            return AdDeviceCheck.isTestDevice(activity);
        }

        protected void applyCheckResult(Boolean result) {
            if (result) {
                adHeight += 15;
            }
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            return runAdCheck(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyCheckResult(result);
        }
    }

    /**
     * Builds the network extras for every ad request: unless the Personalized_Ads preference is
     * true (it defaults to false), "npa" is set to "1" to ask for non-personalized ads.
     */
    private Bundle createAdExtras() {
        Bundle extras = new Bundle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        boolean personalized = prefs.getBoolean("Personalized_Ads", false);
        if (!personalized) {
            extras.putString("npa", "1");
        }
        return extras;
    }

    private void loadRewardedAd(String unitId) {
        // Rewarded ads play at full app volume, whereas initializeAds and loadInterstitial set it
        // to 0.05.
        MobileAds.setAppVolume(1.0f);
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, createAdExtras()).build();
        // Load results reach the activity only if it implements RewardedAdCallback; otherwise a
        // loaded ad is just held for showRewardedAd.
        RewardedAd.load(activity, unitId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
                if (activity instanceof RewardedAdCallback) {
                    ((RewardedAdCallback) activity).onRewardedAdFailed();
                }
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                onRewardedLoaded(ad);
            }

            public void onRewardedLoaded(RewardedAd ad) {
                rewardedAd = ad;
                if (activity instanceof RewardedAdCallback) {
                    ((RewardedAdCallback) activity).onRewardedAdLoaded();
                }
            }
        });
    }


    /**
     * The completion listener does nothing, so callers are not told when initialization finishes;
     * app volume starts at 0.05.
     */
    public static void initializeAds(Context context) {
        MobileAds.initialize(context, status -> {});
        MobileAds.setAppVolume(0.05f);
    }

    /**
     * Does nothing while an interstitial is held or before setInterstitialUnit has set a unit id.
     * A failed load leaves the field null, so the next loadInterstitial or showInterstitial call
     * retries.
     */
    public void loadInterstitial() {
        if (interstitialAd == null) {
            MobileAds.setAppVolume(0.05f);
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, createAdExtras()).build();
            if (interstitialUnitId != null) {
                InterstitialAd.load(activity, interstitialUnitId, request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        onInterstitialLoaded(ad);
                    }

                    public void onInterstitialLoaded(InterstitialAd adObj) {
                        interstitialAd = adObj;
                        // The content callback clears the field and preloads the next ad once this
                        // one is shown.
                        interstitialAd.setFullScreenContentCallback(interstitialListener);
                    }
                });
            }
        }
    }

    /**
     * Looks up the container, then sizes and creates the banner view; the view is not added or
     * loaded until refreshBanner or resume runs.
     */
    public AdBannerController(Activity activity, final int containerId, int unitIndex) {
        this.activity = activity;
        container = (LinearLayout) activity.findViewById(containerId);
        adUnitIndex = unitIndex;
        initBannerSize();
        setUpBanner();
    }

    /**
     * Builds a controller without a banner: container and bannerView stay null, so refreshBanner
     * returns at once and pause, resume and destroy have no banner to act on. Only interstitial
     * and rewarded ads are usable.
     */
    public AdBannerController(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        // A zero load time means no banner has loaded yet, so a fresh load is requested.
        // Otherwise the existing view is kept.
        if (lastAdLoadTime == 0) {
            refreshBanner();
        } else if (bannerView != null) {
            bannerView.resume();
        }
    }

    public static void setRefreshInterval(long refreshInterval) {
        AdBannerController.refreshInterval = refreshInterval;
    }

    /**
     * Picks a height from the screen width in dp: 52 below 468, 60 from 468, 90 from 728, plus 10
     * when the package name ends in "pro" and 15 more if the device check is true. For a 500 dp
     * width in such a package that gives 60 + 10 = 70, or 85 after the check.
     */
    private void initBannerSize() {
        int realWidth = IntentUtil.screenWidthDp(activity);
        // The adaptive size comes from the SDK and is independent of adHeight, which only sizes
        // the fallback view.
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, realWidth);

        int heightForWidth = 52;
        if (realWidth >= 728) {
            heightForWidth = 90;
        } else if (realWidth >= 468) {
            heightForWidth = 60;
        }

        adHeight = heightForWidth;

        String packageName = activity.getPackageName();
        if (packageName.endsWith("pro")) {
            adHeight += 10;
        }

        AdCheckTask checkTask = new AdCheckTask();
        checkTask.execute();
    }

    /**
     * A present fallback is removed and the method returns without a request, so going from
     * fallback back to an ad takes two refreshes. When the banner is not yet in the container it
     * is added and loaded; when it is, a reload happens only outside the cooldown.
     */
    private void loadBanner() {
        View fallback = container.findViewById(ViewIds.fallbackView);
        if (fallback != null) {
            container.removeView(fallback);
            return;
        }

        View adView = container.findViewById(ViewIds.adView);
        if (adView == null) {
            container.addView(bannerView);
        } else {
            // Within 60 seconds of the last recorded load, the shown banner is not reloaded.
            if (isInLoadCooldown()) {
                return;
            }
        }

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, createAdExtras()).build();
        bannerView.loadAd(request);
    }

    private void createBannerView() {
        bannerView = new AdView(activity);
        bannerView.setAdSize(adSize);
        String packageName = activity.getPackageName();
        // AdUnitIds picks the banner unit from the package name and the index passed to the
        // constructor.
        String unitId = AdUnitIds.getUnitId(packageName, adUnitIndex);
        bannerView.setAdUnitId(unitId);
        // The fixed id lets loadBanner and showFallbackView find this view in the container.
        bannerView.setId(ViewIds.adView);
        bannerView.setAdListener(bannerListener);
    }

    private void setUpBanner() {
        createBannerView();
    }

    private final AdListener bannerListener = new AdListener() {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // A failed load replaces the banner with the fallback view, which the next loadBanner
            // call removes.
            showFallbackView();
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLoaded() {
            View fallback = container.findViewById(ViewIds.fallbackView);
            if (fallback != null) {
                container.removeView(fallback);
            } else {
                // Recorded only when no fallback is present. isInLoadCooldown counts 60 seconds
                // from this time.
                lastAdLoadTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Removes the banner view if shown and adds the fallback at most once, since an existing
     * fallback ends the method. Padding is (adHeight - 48) / 2 dp around the 48 dp icon, with five
     * times that on the left: adHeight 70 gives 11 dp, and 55 dp on the left.
     */
    private void showFallbackView() {
        View adView = container.findViewById(ViewIds.adView);
        if (adView != null) {
            container.removeView(adView);
        }

        if (container.findViewById(ViewIds.fallbackView) != null) {
            return;
        }

        LinearLayout fallbackLayout = new LinearLayout(activity);
        fallbackLayout.setId(ViewIds.fallbackView);
        int bgColor = ContextCompat.getColor(activity, resid.ColorResources.accentColor);
        fallbackLayout.setBackgroundColor(bgColor);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                IntentUtil.dpToPx(activity, adHeight));
        fallbackLayout.setLayoutParams(layoutParams);

        int padding = (adHeight - 48) / 2;
        padding = IntentUtil.dpToPx(activity, padding);
        fallbackLayout.setPadding(padding * 5, padding, padding, padding);

        ImageView iconView = new ImageView(activity);
        int iconSize = IntentUtil.dpToPx(activity, 48);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        fallbackLayout.addView(iconView);

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        int textPad = IntentUtil.dpToPx(activity, 10);
        textView.setPadding(textPad * 2, textPad, textPad, textPad);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int textColor = ContextCompat.getColor(activity, resid.ColorResources.primaryColor);
        textView.setTextColor(textColor);
        fallbackLayout.addView(textView);

        fallbackLayout.setOnClickListener(v -> onFallbackClick());

        // Subclasses fill the text and icon here, before the layout is attached to the container.
        customizeFallback(textView, iconView);

        container.addView(fallbackLayout);
    }

    protected abstract void onFallbackClick();

    protected abstract void customizeFallback(TextView textView, ImageView imageView);

    /**
     * Returns at once for a controller built without a container; otherwise loads when the network
     * is available and shows the fallback when it is not.
     */
    public void refreshBanner() {
        if (container == null) {
            return;
        }
        if (IntentUtil.isNetworkAvailable(activity)) {
            loadBanner();
        } else {
            showFallbackView();
        }
    }

    private boolean isInLoadCooldown() {
        // True for 60 000 ms after lastAdLoadTime; with lastAdLoadTime still 0 this is false.
        return System.currentTimeMillis() < lastAdLoadTime + 60_000;
    }

    private final FullScreenContentCallback interstitialListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Clearing the field before loadInterstitial matters, because loadInterstitial only
            // requests an ad when none is held.
            interstitialAd = null;
            loadInterstitial();
        }
    };

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * If no ad is ready this only starts a load, so the first call after a unit is set usually
     * shows nothing. A held ad is shown only after refreshInterval has passed since the last show
     * by any controller; otherwise it stays held.
     */
    public void showInterstitial() {
        if (interstitialAd == null) {
            loadInterstitial();
            return;
        }
        if (System.currentTimeMillis() > lastRefreshTime + refreshInterval) {
            interstitialAd.show(activity);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    public void showRewardedAd() {
        if (rewardedAd != null) {
            // The reward type is passed to the activity only when it implements
            // RewardedAdCallback, and the ad is then dropped, so a fresh loadRewardedUnit call is
            // needed before showing again.
            rewardedAd.show(activity, reward -> {
                if (activity instanceof RewardedAdCallback) {
                    String type = reward.getType();
                    ((RewardedAdCallback) activity).onRewardEarned(type);
                    rewardedAd = null;
                }
            });
        }
    }

    /**
     * Drops any held interstitial so loadInterstitial requests one for the new unit.
     * AdUnitIds.getInterstitialId throws a RuntimeException for packages and indices with no
     * interstitial unit, and that exception reaches the caller.
     */
    public void setInterstitialUnit(int unitIndex) {
        interstitialAd = null;
        String packageName = activity.getPackageName();
        interstitialUnitId = AdUnitIds.getInterstitialId(packageName, unitIndex);
        loadInterstitial();
    }

    /**
     * Throws through AdUnitIds.getRewardedId unless the package and index have a rewarded unit.
     */
    public void loadRewardedUnit(int unitIndex) {
        String packageName = activity.getPackageName();
        String unitId = AdUnitIds.getRewardedId(packageName, unitIndex);
        loadRewardedAd(unitId);
    }

    /**
     * Implemented by an activity to receive rewarded-ad load results and earned rewards; the
     * controller checks for it with instanceof before each call.
     */
    public interface RewardedAdCallback {
        void onRewardEarned(String rewardType);

        void onRewardedAdFailed();

        void onRewardedAdLoaded();
    }
}
