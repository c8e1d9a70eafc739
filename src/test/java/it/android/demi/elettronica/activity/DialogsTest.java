/*
 * Opens the start screen with the licence accepted and exercises its dialogs. These are the plugin
 * prompt for one list row, a forced update dialog driven by an edited copy of the server data, the
 * help manual and the pro offer. Dialog fragments are found by tag after the main looper is idled,
 * because fragment transactions commit asynchronously. Each button's effect is read back as the
 * intent it started, through ScreensTest.started.
 */
package it.android.demi.elettronica.activity;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import it.android.demi.elettronica.MainElectroFree;
import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import server.ElectroServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static it.android.demi.elettronica.activity.ScreensTest.PKG;
import static it.android.demi.elettronica.activity.ScreensTest.PRO_STORE;
import static it.android.demi.elettronica.activity.ScreensTest.launch;
import static it.android.demi.elettronica.activity.ScreensTest.started;
import static it.android.demi.elettronica.TestUtil.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start screen's dialogs: what they say and where their buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Before
    public void setUp() {
        // Runs before every test, because each test gets a fresh application without the
        // providers.
        TestUtil.installApp();
    }

    /**
     * Throws NullPointerException if no fragment has the tag; getDialog stays null until the
     * fragment has created its dialog.
     */
    private static Dialog shown(MainElectroFree main, String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePicDatabaseRowOffersToInstallThePlugin() {
        MainElectroFree main = launch(true);
        // Row id 69 on the third tab is the PIC database row the test name refers to; the null
        // view and position 0 play no part in choosing it.
        tab(main, 2).onListItemClick(null, null, 0, 69);
        AlertDialog dialog = (AlertDialog) shown(main, "Pic_DB");
        assertEquals("PIC database is a separate app. Do you want to install it?", message(dialog));
        dialog.getButton(BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + PKG + ".db.pic", started(main).getDataString());
    }

    @Test
    public void aForcedUpdateCannotBePutOff() throws Exception {
        // the stand-in's data with release 1.1 marked as forced
        Path dir = Files.createTempDirectory("server"), data = dir.resolve("data.json"), icon = dir.resolve("icon.png");
        // Only the entry whose text matches exactly is changed. If the spacing in data.json
        // differs, replace changes nothing, the dialog stays cancelable and the test fails.
        Files.writeString(data, Files.readString(Paths.get("stubs/server/data.json"))
                .replace("\"version_int\": 2, \"min_sdk\": 21, \"force\": false", "\"version_int\": 2, \"min_sdk\": 21, \"force\": true"));
        Files.copy(Paths.get("stubs/server/icon.png"), icon);
        // A second server with its own data, separate from the shared one in TestUtil.
        ElectroServer forcing = new ElectroServer(0, data.toString());
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("server", forcing.url()).putInt("an_id", 1).commit();
            MainElectroFree main = launch(true);
            // The update check runs on a background loader, so the dialog fragment only appears
            // after polling.
            TestUtil.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("UpdateDlg") != null);
            assertFalse(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpdateDlg")).isCancelable());
            // This dialog is the framework AlertDialog, unlike the appcompat one in the other
            // tests, hence the fully qualified type.
            android.app.AlertDialog dialog = (android.app.AlertDialog) shown(main, "UpdateDlg");
            assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=" + PKG, started(main).getDataString());
        } finally {
            forcing.stop();
            for (Path p : new Path[]{data, icon, dir})
                Files.delete(p);
        }
    }

    @Test
    public void helpShowsTheManual() {
        MainElectroFree main = launch(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        // The expected message is the two strings joined with nothing between them.
        assertEquals(main.getString(R.string.manual) + main.getString(R.string.mc), message(shown(main, "dialog3")));
    }

    @Test
    public void theProOfferLeadsToTheProTabOrTheStore() {
        MainElectroFree main = launch(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEUTRAL).performClick();
        Intent info = started(main);
        assertEquals(InfoScreen.class.getName(), info.getComponent().getClassName());
        assertEquals("get_pro", info.getStringExtra(PKG + ".tab"));
        // The item is selected again because the first button click dismissed the dialog.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // The menu action's name becomes the value of the referrer's last parameter.
        assertEquals(PRO_STORE + "action_order", started(main).getDataString());
    }
}
