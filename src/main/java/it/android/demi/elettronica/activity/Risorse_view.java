/*
 * Displays a bundled HTML page from the app's assets in a WebView, with an optional ad banner and
 * a share action. The launching intent supplies the asset path, a type ("pin", "ris" or anything
 * else) and either a title string or a title resource id, all under keys prefixed with the package
 * name. The type chooses the folder of the public web URL built for sharing and the screen name
 * sent to analytics. WebView history and whether ads were shown are saved in the instance state
 * and used on recreation, and the ad manager follows the activity's pause, resume and destroy.
 */
package it.android.demi.elettronica.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.utils.AdManager;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntentUtil;
import it.android.demi.elettronica.utils.ShareHelper;

import java.util.HashMap;
import java.util.Map;

public class Risorse_view extends LocalizedActivity implements Analytics.ScreenNamed {

    /**
     * Read from the launching intent in onCreate. resourceType is never null after that, because a
     * missing extra becomes an empty string.
     */
    String resourceUrl, resourceType, title;
    int titleId;
    SharedPreferences preferences;
    private WebView webView;
    long startTime;
    private AdManager adManager;

    /**
     * Maps the type to a web folder: "pin" gives pin/, "ris" gives res/, and any other type adds
     * no folder. For example, type "pin" with path "a.htm" becomes the site's app path followed by
     * pin/a.htm.
     */
    private String buildUrl() {
        String folderName = "";
        if (resourceType.equals("pin")) folderName = "pin/";
        else if (resourceType.equals("ris")) folderName = "res/";

        return "https://docsite.example/app/" + folderName + resourceUrl;
    }

    /**
     * Builds the analytics screen name: "pin" with "a.htm" gives "Pinout/a.htm", "ris" gives
     * "Risorse/a.htm", and any other type gives the bare path.
     */
    @Override
    public String getScreenName() {
        if (resourceType.equals("pin")) return "Pinout/" + resourceUrl;
        if (resourceType.equals("ris")) return "Risorse/" + resourceUrl;
        return resourceUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.risorse_viewer);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Intent intent = getIntent();
        String pkg = getPackageName();
        resourceUrl = intent.getStringExtra(pkg + ".url_risorsa");
        resourceType = intent.getStringExtra(pkg + ".tipo_risorsa");
        // Defaulting to an empty string lets the equals checks in buildUrl and getScreenName run
        // when the extra is absent.
        if (resourceType == null) resourceType = "";
        title = intent.getStringExtra(pkg + ".titolo");
        // A title string takes priority. Otherwise the id extra is used, falling back to the app
        // name when it is missing.
        if (title != null) getSupportActionBar().setTitle(title);
        else {
            titleId = intent.getIntExtra(pkg + ".id_titolo", R.string.app_name);
            getSupportActionBar().setTitle(titleId);
        }

        // Ads are skipped only when the package name ends in ".pro", MainActivity reports a
        // license, and the feature flags have the bit with value 2 set. Every other case may
        // create the banner.
        boolean pro = getPackageName().endsWith(".pro");
        if (pro && MainActivity.proLicensed && (FeatureFlags.getInstance().getFlags() & 2) > 0) {
            //no ads
        } else {
            // On first creation ads are always set up. After recreation they are set up only if
            // the saved state says an ad manager existed; a missing key reads as false.
            if (savedInstanceState == null || savedInstanceState.getBoolean("showAds")) {
                adManager = new AdManager(this, R.id.ad_layout, 2);
            }
        }

        startTime = System.currentTimeMillis();

        // The WebView is configured only when WebViewDatabase.getInstance returns non-null.
        // Otherwise webView stays null, which onKeyDown and onSaveInstanceState both check.
        if (WebViewDatabase.getInstance(this) != null) {
            webView = (WebView) findViewById(R.id.webview);
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccessFromFileURLs(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Built-in zoom controls are on unless the user preference turns them off; the
            // preference defaults to true.
            if (preferences.getBoolean("Zoom_Enabled", true))
                webView.getSettings().setBuiltInZoomControls(true);
            IntentUtil.setKeepScreenOn(this, preferences.getBoolean("keepScreenOn", false));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the spinner once any page finishes loading, including pages reached by
                    // following links.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // PDF links open in the Google Docs viewer
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the URL itself; returning
                    // false lets it load in place.
                    if (url != null && url.endsWith(".pdf")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://docs.google.com/gview?embedded=true&url=" + url))
                        );
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // A fresh start loads the asset path. Recreation restores the saved WebView history
            // instead, which brings back the page that was showing.
            if (savedInstanceState == null) {
                webView.loadUrl("file:///android_asset/" + resourceUrl);
            } else {
                webView.restoreState(savedInstanceState);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean play = false;
        // The share item is added only when Google Play services reports SUCCESS; the menu is
        // shown either way.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            //play services ok
            play = true;
        }

        if (play) {
            MenuItem share = menu.add(Menu.NONE, R.id.menu_share, 0, R.string.menu_share);
            share.setIcon(R.drawable.ic_share_white);
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad before the activity's own teardown.
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first. Only when there is no earlier page does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up closes the activity with finish instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            Analytics.logEventWithString(this, "home_click", "source", resourceUrl);
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            Analytics.logEventWithString(this, "share_click", "source", resourceUrl);
            // The UTM parameters tag the shared link with this source and the asset path.
            Map<String, String> utm = new HashMap<String, String>();
            utm.put("utm_source", "share_res");
            utm.put("utm_medium", resourceUrl);

            // What gets shortened and shared is the public URL from buildUrl, not the local asset
            // path.
            ShareHelper.shortenAndShare(this, buildUrl(), false, utm, getString(R.string.menu_share), getString(R.string.share_resource_message, getString(R.string.app_name)));
            Analytics.logEventWithString(this, "share", "content_type", resourceUrl);
            return false;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (adManager != null) {
            adManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null)
            webView.saveState(outState);
        // Records whether ads were active so that onCreate can decide the same way after
        // recreation.
        outState.putBoolean("showAds", adManager != null);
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
