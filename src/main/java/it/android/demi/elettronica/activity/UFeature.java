/*
 * Screen for a locked item. When remote config enables it, the item can be unlocked by watching a
 * rewarded ad; the pro version can also be bought or looked up. onCreate reads the unlock settings
 * from Firebase Remote Config, starts loading the rewarded ad and takes the item id from the
 * intent. When the reward is earned, an encoded expiry value is written for that item through the
 * content provider, and the item's class, name and tab are read back. onResume then opens the item
 * and finishes this screen. The ad load callbacks only switch between the spinner and the watch
 * button.
 */
package it.android.demi.elettronica.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.provider.ListProvider;
import it.android.demi.elettronica.utils.AdBannerController;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.IntentUtil;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class UFeature extends LocalizedActivity implements AdBannerController.RewardedAdCallback {
    Button watchAdButton;
    ProgressBar progressBar;
    boolean adsUnlockEnabled = false;
    int unlockDays = 1;
    /**
     * Row id of the locked item taken from the intent; -1 means it is missing, and the screen
     * closes.
     */
    long selectedId;
    /**
     * Set by onRewardEarned. onResume needs it, plus the three strings below, before it opens the
     * item.
     */
    boolean unlocked = false;
    String resourceClass, resourceName, resourceTab;

    /**
     * Writes the expiry first, to the posPersUri row with the item id appended, then reads the
     * item's details from the listUri row with the same id.
     */
    @Override
    public void onRewardEarned(String rewardType) {
        Uri uri = Uri.withAppendedPath(ListProvider.posPersUri, String.valueOf(selectedId));
        ContentValues values = new ContentValues();
        long ai = selectedId;
        // Holds seconds, not milliseconds: 1 day gives 86400, which is added below to the current
        // time in seconds.
        long dayMillis = TimeUnit.DAYS.toSeconds(unlockDays);
        Random rand = new Random();
        // Random value from 11 to 99 inclusive, because nextInt(89) yields 0 to 88.
        long cr = rand.nextInt(89) + 11;

        // encoded unlock expiry stored for the selected item
        long c = ((ai + 1) * 451) ^ 0x3e2d1L;
        // The expiry is the current Unix time in seconds plus the unlock span, offset by a
        // constant and XORed with a multiple of id+1, so the stored value differs for each item.
        long t = ((System.currentTimeMillis() / 1000) + dayMillis + 2111093474) ^ ((ai + 1) * 3_494_237);
        // Packs the three parts into one long: cr shifted left by 52, t shifted left by 20, and c
        // in the low bits. The parts are added, not ORed, so any overlapping bits carry.
        long ved = (cr << 52) + (t << 20) + c;

        values.put("u", ved);
        getContentResolver().update(uri, values, null, null);
        // onResume opens the item only once this flag and the three strings read below are all
        // set.
        unlocked = true;

        uri = Uri.withAppendedPath(ListProvider.listUri, String.valueOf(selectedId));
        String[] projection = {"class", "nome", "tab"};
        // Columns are requested in the order class, nome, tab, which matches getString indexes 0
        // to 2.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            resourceClass = cursor.getString(0);
            resourceName = cursor.getString(1);
            resourceTab = cursor.getString(2);
            cursor.close();
        }
    }

    /**
     * When loading fails, the button is shown but disabled, with its text replaced by the given
     * resource.
     */
    @Override
    public void onRewardedAdFailed() {
        progressBar.setVisibility(View.INVISIBLE);
        watchAdButton.setVisibility(View.VISIBLE);
        watchAdButton.setText(2131886123);
        watchAdButton.setEnabled(false);
    }

    @Override
    public void onRewardedAdLoaded() {
        progressBar.setVisibility(View.INVISIBLE);
        watchAdButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locked_feature_item);

        FirebaseRemoteConfig firebase = FirebaseRemoteConfig.getInstance();
        adsUnlockEnabled = firebase.getBoolean("unlock_by_ads");

        // Remote config returns 0 for an unset long, and 0 is changed to 1 so a missing setting
        // still unlocks for one day.
        unlockDays = (int) firebase.getLong("unlock_days_to_unlock");
        if (unlockDays == 0) unlockDays = 1;

        progressBar = (ProgressBar) findViewById(2131297253);
        // The spinner and button start hidden. The spinner appears only while a rewarded ad loads,
        // and the ad callbacks reveal the button.
        progressBar.setVisibility(View.GONE);
        watchAdButton = (Button) findViewById(R.id.watch_ad);
        watchAdButton.setVisibility(View.INVISIBLE);
        if (adsUnlockEnabled) {
            // Anonymous controller with empty fallback hooks; here it is used only for the
            // rewarded unit.
            AdBannerController adBannerController = new AdBannerController(this) {
                @Override
                protected void onFallbackClick() {
                }

                @Override
                protected void customizeFallback(TextView text, ImageView icon) {
                }

            };
            adBannerController.loadRewardedUnit(1);
            TextView unlockText = (TextView) findViewById(R.id.unlock_ad_message_2);
            // The plural form is chosen by unlockDays, which is also passed as the format
            // argument.
            unlockText.setText(getResources().getQuantityString(2131755008, unlockDays, unlockDays));
            progressBar.setVisibility(View.VISIBLE);

            Intent intent = getIntent();
            selectedId = intent.getLongExtra(getPackageName() + ".selected_id", -1);
            // Without an item id there is nothing to unlock, so the screen closes before the watch
            // button gets its listener.
            if (selectedId == -1) {
                finish();
                return;
            }

            watchAdButton.setOnClickListener(view -> {
                Analytics.logEventWithString(UFeature.this, "watch_ad_click", "source", "UFeature");
                adBannerController.showRewardedAd();
            });

        } else {
            //remote config disabled
            findViewById(R.id.unlock_ad_message).setVisibility(View.GONE);
            findViewById(R.id.unlock_ad_message_2).setVisibility(View.GONE);
        }

        Button buy = (Button) findViewById(R.id.buy_pro);
        buy.setOnClickListener(view -> {
            Analytics.logEventWithString(UFeature.this, "buy_click", "source", "UFeature");
            IntentUtil.openStoreWithReferrer(UFeature.this, "it.android.demi.elettronica.pro", "Electrodoc", "UFeature");
        });

        Button getMore = (Button) findViewById(R.id.get_pro);
        getMore.setOnClickListener(view -> {
            Analytics.logEventWithString(UFeature.this, "get_more_click", "source", "UFeature");
            // Opens InfoScreen on its get_pro tab.
            Intent intent = new Intent(UFeature.this, InfoScreen.class);
            intent.putExtra(getPackageName() + ".tab", "get_pro");
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues only after a reward has set unlocked and the lookup has filled all three
        // columns.
        if (resourceClass != null && resourceName != null && resourceTab != null && unlocked) {
            Intent intent = null;
            // A class starting with "." is an activity name relative to the app package. An .htm
            // or .html value is an asset page, opened in Risorse_view with the tab as its type and
            // the name parsed as a title resource id. Any other class leaves intent null, and the
            // screen stays open.
            if (resourceClass.startsWith(".")) {
                intent = new Intent();
                intent.setClassName(UFeature.this, "it.android.demi.elettronica" + resourceClass);
            } else if (resourceClass.endsWith(".htm") || resourceClass.endsWith(".html")) {
                //linked to static html page
                intent = new Intent(UFeature.this, Risorse_view.class);
                intent.putExtra(getPackageName() + ".url_risorsa", resourceClass);
                intent.putExtra(getPackageName() + ".tipo_risorsa", resourceTab);
                intent.putExtra(getPackageName() + ".id_titolo", Integer.parseInt(resourceName));
            }
            if (intent != null) {
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logCurrentScreen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStopped(this);
    }

}
