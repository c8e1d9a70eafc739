/*
 * Tests the update check, the announcement, the plugin-list check, the plugin screen and link
 * sharing against a local HTTP server that TestUtil.server starts in setUp; ElectroServer can also
 * be started on a chosen port. The work runs in the background, so each test uses TestUtil.waitFor
 * to poll until a notification, preference or view changes before asserting. setUp also sets "aea"
 * and keeps the notification shadow, which is queried by id: 1 for the app update, 2 for the
 * plugin list. A second run of each check must not notify or show anything again; a changed
 * preference marks when it has finished.
 */
package it.android.demi.elettronica;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import it.android.demi.elettronica.activity.PluginList;
import it.android.demi.elettronica.activity.Risorse_view;
import server.ElectroServer;
import update.AppUpdateCheckTask;
import update.PluginsCheckTask;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the app's servers, against their stand-in (stubs/server, data.json:
 * newest release 1.1 = version code 2, announcement id 1, four plugins).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestUtil.installApp();
        TestUtil.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("aea", true).commit();
        notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    @Test
    public void anOlderVersionIsToldOfTheUpdateAndTheAnnouncementShowsOnce() {
        // the app (version code 1) checks at launch
        MainElectroFree main = Robolectric.buildActivity(MainElectroFree.class).setup().get();
        // Notification 1 marks the end of the launch check; the preferences and the announcement
        // dialog are checked only after it.
        TestUtil.waitFor(() -> notifications.getNotification(1) != null);
        assertFalse(prefs.getBoolean("ur", true));
        assertTrue(prefs.getLong("ca", 0) > 0);
        assertEquals(1, prefs.getInt("an_id", 0));
        Dialog announce = ShadowDialog.getLatestDialog();
        assertEquals("Two new pinout pages are available.", ((TextView) announce.findViewById(android.R.id.message)).getText());
        // Dismissed so that the later check can be shown not to bring it back.
        announce.dismiss();

        // the current version: no update, and the announcement was already shown
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        // Version code 2 equals the server's newest, so no update should be reported.
        new AppUpdateCheckTask(main, 2).execute();
        long before = prefs.getLong("ca", 0);
        // A new "ca" value marks that the second check has finished.
        TestUtil.waitFor(() -> prefs.getLong("ca", 0) != before);
        assertEquals(0, notifications.size());
        // The latest dialog is still the dismissed announcement, so no new one was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewerPluginListIsNotifiedOnce() {
        MainElectroFree main = Robolectric.buildActivity(MainElectroFree.class).setup().get();
        TestUtil.waitFor(() -> prefs.getLong("cpl", 0) == 1765000000000L);   // the first check only records the time
        assertEquals(null, notifications.getNotification(2));
        // With an older stored value the server's list counts as new, so the next check must post
        // notification 2.
        prefs.edit().putLong("cpl", 1700000000000L).commit();
        new PluginsCheckTask(main).execute();
        TestUtil.waitFor(() -> notifications.getNotification(2) != null);
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        // Run again after clearing: the list is no longer new, so nothing is posted; a changed
        // "cp" marks the run as finished.
        new PluginsCheckTask(main).execute();
        long before = prefs.getLong("cp", 0);
        TestUtil.waitFor(() -> prefs.getLong("cp", 0) != before);
        assertEquals(0, notifications.size());
    }

    @Test
    public void thePluginListShowsWhatThisDeviceAndVersionCanRunOnceRetryReachesTheServer() throws IOException {
        int port;
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so the
        // port is known but nothing listens on it when the app first tries it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        prefs.edit().putString("server", "http://localhost:" + port).commit();   // nothing listens there yet
        MainElectroFree main = Robolectric.buildActivity(MainElectroFree.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_plugins));
        PluginList screen = (PluginList) Robolectric.buildActivity(PluginList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The failed load must show the error layout with the default no-connection text.
        TestUtil.waitFor(() -> screen.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_net_connect_default), TestUtil.text(screen, R.id.error_text));
        // Started on that port only after the failure, so the retry is what reaches it.
        ElectroServer server = new ElectroServer(port, "stubs/server/data.json");
        try {
            screen.findViewById(R.id.retry).performClick();
            // The progress bar going away marks the end of the retried load; finally stops the
            // server even if the wait fails.
            TestUtil.waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        } finally {
            server.stop();
        }
        // the answer reaches the list on the main thread: "Logic analyzer" needs SDK 99,
        // "Oscilloscope" app version 99
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(View.GONE, screen.findViewById(R.id.error_layout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The child count checks that both rows were also laid out, not only counted by the
        // adapter.
        assertEquals(2, list.getChildCount());
        assertEquals("PIC database", ((it.android.demi.elettronica.api.Plugins.PList) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void sharingSendsTheShortLinkOrTheLongOneWhenTheServerRefuses() {
        // Registers a package named com.google.android.gms through packageInfo before the page is
        // built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.google.android.gms"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Risorse_view.class)
                .putExtra("it.android.demi.elettronica.url_risorsa", "usb.htm")
                .putExtra("it.android.demi.elettronica.tipo_risorsa", "pin");
        Risorse_view page = Robolectric.buildActivity(Risorse_view.class, open).setup().get();

        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(page);
        // The menu must be created before findItem can return the share item.
        page.onCreateOptionsMenu(menu);   // the share item needs Play services
        page.onOptionsItemSelected(menu.findItem(R.id.menu_share));
        String shared = sharedText(page);
        // The short link must end the text: the local server's address, then /s/, then a run of
        // letters, digits or underscores.
        assertTrue(shared, shared.matches("(?s).*http://localhost:\\d+/s/\\w+$"));

        prefs.edit().putString("server", "http://localhost:1").commit();   // nothing listens there
        // The second share uses a bare RoboMenuItem carrying the share id.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        String fallback = sharedText(page);
        // When the server cannot be reached, the text must instead end with a blank line followed
        // by the page's long address with utm parameters.
        assertTrue(fallback, fallback.matches("(?s).*\\n\\nhttps://docsite.example/app/pin/usb.htm\\?utm_\\S+$"));
    }

    private static String sharedText(Risorse_view page) {
        // Sharing finishes in the background; the chooser counts as started once it appears as an
        // activity started for result.
        TestUtil.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The chooser wraps the actual send Intent in EXTRA_INTENT, and that Intent's EXTRA_TEXT
        // holds the message.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // A minimal PackageInfo: only the package name, set again on a fresh ApplicationInfo.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
