/*
 * Launches the free edition's start screen and follows the intents it records into the welcome,
 * info, settings, page, locked-item and notification screens. Each target activity is built with
 * Robolectric from the recorded intent. launch writes the licence flag before building, started
 * idles the main looper and empties the record of started activities, and loaded reads the last
 * URL a WebView was asked to load. Tests that need network answers call TestUtil.server, and tests
 * that wait on background loaders poll with TestUtil.waitFor.
 */
package it.android.demi.elettronica.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pellazo.sdk.BMAInternalBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import it.android.demi.elettronica.MainElectroFree;
import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.adapter.TabFragmentAdapter;
import it.android.demi.elettronica.lib.Activity_Ricerca;
import it.android.demi.elettronica.provider.ListProvider;

import static it.android.demi.elettronica.TestUtil.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens around the start screen, each started as the app starts it (free edition). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Shared with DialogsTest; extra keys and store links are this name plus a suffix.
     */
    static final String PKG = "it.android.demi.elettronica";
    /**
     * The pro edition's store link; each test appends the referrer's medium value, which names the
     * screen or action it came from, encoded as the app encodes it.
     */
    static final String PRO_STORE = "market://details?id=" + PKG + ".pro&referrer=utm_source%3DElectrodoc%26utm_medium%3D";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Each test gets a fresh application, so the providers are registered again.
        TestUtil.installApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainElectroFree launch(boolean licenceAccepted) {
        // Committed before the build, because the start screen reads aea while it is created; with
        // false it starts WelcomeScreen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("aea", licenceAccepted).commit();
        return Robolectric.buildActivity(MainElectroFree.class).setup().get();
    }

    /** The activity started last; the older ones are dropped. */
    static Intent started(Activity screen) {
        ShadowLooper.idleMainLooper();   // dialog buttons answer through the looper
        Intent last = shadowOf(screen).getNextStartedActivity();   // the newest comes first
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        return last;
    }

    /**
     * The cast fails unless the view is a WebView; the result is null if no URL was loaded.
     */
    static String loaded(View webView) {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    @Test
    public void welcomeShowsTheTermsAndStaysUntilAccepted() {
        // The welcome intent the start screen recorded is reused, so the screen opens just as the
        // app opens it.
        Intent welcome = shadowOf(launch(false)).getNextStartedActivity();
        // Called before WelcomeScreen is built, because its texts are fetched from the server.
        TestUtil.server();
        WelcomeScreen screen = Robolectric.buildActivity(WelcomeScreen.class, welcome).setup().get();
        TestUtil.waitFor(() -> text(screen, R.id.textViewEula).contains("licensed to you for personal use")
                && text(screen, R.id.textViewPrivacy).contains("keeps its settings on your device"));
        // Back is consumed and the screen stays, since the terms are not yet accepted.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.buttonOk).performClick();
        // Accepting also stores Personalized_Ads as true and finishes the screen.
        assertTrue(prefs.getBoolean("aea", false) && prefs.getBoolean("Personalized_Ads", false) && screen.isFinishing());

        prefs.edit().putString("server", "http://localhost:1").commit();   // nothing listens there
        WelcomeScreen offline = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        // With the fetch failing, the screen falls back to the texts bundled in the app.
        TestUtil.waitFor(() -> text(offline, R.id.textViewEula).startsWith("Licence agreement")
                && text(offline, R.id.textViewPrivacy).startsWith("Privacy note"));   // the bundled texts
    }

    @Test
    public void theListFooterOpensTheProTabWhoseBuyButtonOpensTheStore() {
        MainElectroFree main = launch(true);
        // Row id -1 is the one the footer reports, as the test name says.
        TestUtil.tab(main, 0).onListItemClick(null, null, 0, -1);
        InfoScreen info = Robolectric.buildActivity(InfoScreen.class, started(main)).setup().get();
        ViewPager pager = info.findViewById(R.id.main_view_pager);
        // The info screen opens on the tab whose tag is PRO.
        assertEquals("PRO", ((TabFragmentAdapter) pager.getAdapter()).getTagAt(pager.getCurrentItem()));
        // the favourites row, then the pro-only rows of the list
        TestUtil.waitFor(() -> info.findViewById(R.id.featureList) != null && ((ViewGroup) info.findViewById(R.id.featureList)).getChildCount() > 1);
        info.findViewById(R.id.buyIcon).performClick();
        // The medium is encoded twice: %252F is the percent-encoding of %2F.
        assertEquals(PRO_STORE + "InfoScreen%252FPro", started(info).getDataString());
    }

    @Test
    public void settingsKeepTheProChoicesOffAndALanguageChangeRestartsTheApp() {
        MainElectroFree main = launch(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings are started for a result, so the intent is read from the for-result record.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class, open).setup().get();
        // Lets the preference fragment's transaction commit before the lookup.
        ShadowLooper.idleMainLooper();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Pro-only choices are disabled in the free edition, while the ads choice stays available.
        assertFalse(screen.findPreference("List_Order").isEnabled());
        assertFalse(screen.findPreference("Stats_Report").isEnabled());
        assertTrue(screen.findPreference("Personalized_Ads").isEnabled());
        ListPreference language = (ListPreference) screen.findPreference("Language");
        assertEquals(settings.getString(R.string.lang0), language.getEntries()[0]);
        // only the languages the app has texts for (values/ is English)
        assertArrayEquals(new CharSequence[]{"default", "en"}, language.getEntryValues());
        // true means the new value is kept; the listener also starts the start screen again.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "en"));
        Intent restart = started(settings);
        assertEquals(MainElectroFree.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP makes the relaunch reuse the start screen already in the task instead of
        // stacking a new one on top.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aPinRowShowsItsPageWithTheProBarBelow() {
        MainElectroFree main = launch(true);
        // Row 24 on the second tab is the USB pinout page, as the assertions below expect.
        TestUtil.tab(main, 1).onListItemClick(null, null, 0, 24);
        Risorse_view page = Robolectric.buildActivity(Risorse_view.class, started(main)).setup().get();
        assertEquals("file:///android_asset/usb.htm", loaded(page.findViewById(R.id.webview)));
        assertEquals(page.getString(R.string.title_usb), page.getSupportActionBar().getTitle().toString());
        ShadowLooper.idleMainLooper();   // the ad stand-in answers "no ad"
        ViewGroup bar = page.findViewById(R.id.ad_fallback);
        // Child 1 of the fallback bar holds the text, while the bar as a whole takes the click.
        assertEquals(page.getString(R.string.buy_pro), ((TextView) bar.getChildAt(1)).getText().toString());
        bar.performClick();
        assertEquals("get_pro", started(page).getStringExtra(PKG + ".tab"));
    }

    @Test
    public void theLockedItemScreenOffersProAndAfterARewardOpensTheItemForADay() {
        MainElectroFree main = launch(true);
        // Row id 2 on the first tab is locked in the free edition, so the tap starts UFeature.
        TestUtil.tab(main, 0).onListItemClick(null, null, 0, 2);
        // The controller is kept so the test can pause and resume the screen later.
        ActivityController<UFeature> controller = Robolectric.buildActivity(UFeature.class, started(main)).setup();
        UFeature lock = controller.get();
        // remote config answers its default (false): no ad offer
        assertEquals(View.GONE, lock.findViewById(R.id.unlock_ad_message).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.unlock_ad_message_2).getVisibility());
        // Not equal to VISIBLE lets the button be either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, lock.findViewById(R.id.watch_ad).getVisibility());
        lock.findViewById(R.id.buy_pro).performClick();
        assertEquals(PRO_STORE + "UFeature", started(lock).getDataString());
        lock.findViewById(R.id.get_pro).performClick();
        Intent info = started(lock);
        assertEquals(InfoScreen.class.getName(), info.getComponent().getClassName());
        assertEquals("get_pro", info.getStringExtra(PKG + ".tab"));

        // with the offer on, the id comes from the intent and the ad SDK reports the reward
        lock.selectedId = 2;
        // The same call Rewards.earn makes; the unlock stamp goes into the row's u column through
        // ListProvider.
        lock.onRewardEarned("unlock");
        // Reads u for row 2 through the provider's personal-position URI.
        Cursor c = lock.getContentResolver().query(Uri.withAppendedPath(ListProvider.posPersUri, "2"), new String[]{"u"}, null, null, null);
        c.moveToFirst();
        long u = c.getLong(0);
        c.close();
        // The low 20 bits must equal the value the test computes; the bits above them hold the
        // expiry in encoded form.
        assertEquals((3 * 451) ^ 0x3e2d1, u & 0xfffff);
        // Takes the 32 bits from bit 20 upward, then applies the xor and the subtraction to get
        // the expiry in seconds since the epoch.
        long expiry = (((u >> 20) & 0xffffffffL) ^ (3 * 3494237L)) - 2111093474L;
        // Expected one day from now, with 5 seconds of slack for the time the unlock and the query
        // take.
        assertEquals(System.currentTimeMillis() / 1000 + 86400, expiry, 5);   // unlock_days 0 counts as 1
        // On resume the screen sees the unlock, starts the item's calculator and finishes.
        controller.pause().resume();
        assertEquals(PKG + ".calc.Calc_res_inv", started(lock).getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theUpdateNotificationOpensTheStore() {
        // The update check needs the server's data.
        TestUtil.server();
        prefs.edit().putInt("an_id", 1).commit();   // the announcement was seen
        launch(true);
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // Notification 1 appears only once the background check has finished.
        TestUtil.waitFor(() -> notifications.getNotification(1) != null);
        // The pending intent's saved intent is what a tap on the notification would send.
        Intent tap = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        // create() alone is enough for the handler to forward to the store and finish.
        NotificationHandler handler = Robolectric.buildActivity(NotificationHandler.class, tap).create().get();
        assertEquals("market://details?id=" + PKG, started(handler).getDataString());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void theOlderScreensStillOpen() {
        // The older screens in the lib package are built directly, with intents made here rather
        // than by the app.
        assertEquals("Language", Robolectric.buildActivity(it.android.demi.elettronica.lib.Activity_Settings.class)
                .setup().get().findPreference("Language").getKey());
        Intent page = new Intent().putExtra(PKG + ".url_risorsa", "file:///android_asset/usb.htm");
        Activity view = Robolectric.buildActivity(it.android.demi.elettronica.lib.Risorse_view.class, page).setup().get();
        assertEquals("file:///android_asset/usb.htm", loaded(view.findViewById(R.id.webview)));
        Activity search = Robolectric.buildActivity(Activity_Ricerca.class).setup().get();
        // With no extras, the search screen loads its default query page.
        assertEquals("http://search.datasheetcatalog.net/key/pic18f2550", loaded(search.findViewById(R.id.webview)));
        Activity browser = Robolectric.buildActivity(BMAInternalBrowser.class, new Intent().putExtra("url", "https://docsite.example/app/")).setup().get();
        // The browser builds its layout in code, so the web view is found by position: the first
        // child of the content view's first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://docsite.example/app/", loaded(layout.getChildAt(0)));
    }
}
