/*
 * Fills in the texts, icon, links and buy behaviour that WelcomeScreenBase asks its subclasses
 * for, and reports its clicks and lifecycle to Analytics. Most choices depend on two tests:
 * whether the package name ends in ".pro", and whether FeatureFlags allows the standard store.
 * languageTag is set in onCreate, before the base class starts, and goes into the privacy and EULA
 * paths.
 */
package it.android.demi.elettronica.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntentUtil;

import java.util.Locale;

public class WelcomeScreen extends WelcomeScreenBase {
    /**
     * Locale part of the privacy and EULA paths; the onCreate examples show its values.
     */
    String languageTag;

    @Override
    protected String getAppTitle() {
        return getString(2131886140);
    }

    @Override
    protected String getAppName() {
        return IntentUtil.getAppName(this);
    }

    @Override
    protected String getBuyButtonText() {
        // Offers "buy" only in the standard package when the standard store is allowed; otherwise
        // it asks for a rating.
        if (!getPackageName().endsWith(".pro") && FeatureFlags.getInstance().allowsStandardStore())
            return getString(R.string.buy_title);
        else return getString(R.string.rate_title);
    }

    @Override
    protected String getChangelogText() {
        return getString(R.string.welcome_screen_2_s) + getString(R.string.welcome_screen_2, "https://docsite.example");
    }

    @Override
    protected Drawable getIconDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
    }

    @Override
    protected String getPrivacyUrl() {
        return IntentUtil.serverUrl(this, "https://docsite.example/tos/app/" + languageTag + "/privacy.htm");
    }

    @Override
    protected String getDeveloperInfo() {
        // Uses the same test as getBuyButtonText; an empty string is returned in every other case.
        if (!getPackageName().endsWith(".pro") && FeatureFlags.getInstance().allowsStandardStore())
            return getString(R.string.made_with_love);
        else return "";
    }

    @Override
    protected String getEulaUrl() {
        return IntentUtil.serverUrl(this, "https://docsite.example/tos/app/" + languageTag + "/eula.htm");
    }

    @Override
    protected boolean showsBuyButton() {
        return FeatureFlags.getInstance().isAllowed();
    }

    @Override
    protected boolean isBuyButtonEnabled() {
        // The button works only outside the Pro package, whatever its label says.
        return !getPackageName().endsWith(".pro");
    }

    @Override
    protected void onBuyClicked() {
        // The logged label follows the package suffix, while the store opened below follows the
        // store flag, so the two can differ.
        if (getPackageName().endsWith(".pro"))
            trackEvent("WelcomeScreen", "Click", "rate", 0);
        else trackEvent("WelcomeScreen", "Click", "buy", 0);

        if (FeatureFlags.getInstance().allowsStandardStore()) {
            IntentUtil.openStoreWithReferrer(this, "it.android.demi.elettronica.pro", "Electrodoc", "WelcomeScreen");
        } else {
            IntentUtil.openStoreWithReferrer(this, "it.android.demi.elettronica", "Electrodoc", "WelcomeScreen");
        }
    }

    @Override
    protected void trackEvent(String category, String action, String label, int value) {
        // Builds names like "buy_click" from label "buy" and action "Click", sends the category as
        // "source" and ignores the value.
        String name = label + "_" + action;
        Analytics.logEventWithString(this, name.toLowerCase(Locale.US), "source", category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Locale locale = Locale.getDefault();
        // Examples: zh_CN gives "zh-CN", pt_BR gives "pt-BR", pt_PT stays "pt", en_US gives "en".
        languageTag = locale.getLanguage();
        //fix for zh-CN
        if (languageTag.equals("zh")) languageTag += "-" + locale.getCountry();
            //and for pt-BR
        else if (languageTag.equals("pt") && locale.getCountry().equals("BR"))
            languageTag += "-BR";
        // Called after languageTag is set, so URL getters called during the base class's creation
        // see a real tag and not null.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mirrors the lifecycle logging done by InfoScreen.
        Analytics.logCurrentScreen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStopped(this);
    }
}
