/*
 * Robolectric tests of the launcher screen. setUp installs the app through TestUtil and keeps the
 * default SharedPreferences. Each test builds a fresh MainElectroFree with launch, drives tabs,
 * menu items or the back key, then checks the started activity, the dialogs and fragments shown,
 * or the stored preferences. Tabs are reached with TestUtil.tab, and rows are picked by the id
 * argument of onListItemClick, with a null list and view. Preferences written before launch use
 * commit, which saves them synchronously.
 */
package it.android.demi.elettronica;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.activity.Rewards;
import it.android.demi.elettronica.activity.ToolListFragment;
import it.android.demi.elettronica.activity.UFeature;
import it.android.demi.elettronica.activity.WelcomeScreen;
import it.android.demi.elettronica.utils.FeatureFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestUtil.installApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainElectroFree launch() {
        // setup() takes the activity through create, start, resume and visible, so its lists are
        // laid out before a test reads their rows.
        return Robolectric.buildActivity(MainElectroFree.class).setup().get();
    }

    @Test
    public void launchShowsTheFreeCalculatorsAndAsksForTheLicence() {
        MainElectroFree main = launch();
        ListView list = TestUtil.currentList(main);
        assertEquals("Resistor color code", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText());
        assertEquals("SMD resistor code", ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText());
        assertEquals(1, FeatureFlags.getInstance().getFlags());
        assertEquals(WelcomeScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.contains("ai"));
    }

    @Test
    public void tappingARowStartsWhatTheRowNames() {
        prefs.edit().putBoolean("aea", true).commit();
        MainElectroFree main = launch();
        // The position passed is always 0, so only the id decides which tool starts.
        TestUtil.tab(main, 0).onListItemClick(null, null, 0, 5);
        assertEquals("it.android.demi.elettronica.calc.Calc_ohm", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestUtil.tab(main, 1).onListItemClick(null, null, 0, 24);
        Intent page = shadowOf(main).getNextStartedActivity();
        // Page extras are keyed with the package name as prefix.
        assertEquals("usb.htm", page.getStringExtra(main.getPackageName() + ".url_risorsa"));
        assertEquals("pin", page.getStringExtra(main.getPackageName() + ".tipo_risorsa"));
        assertEquals(R.string.title_usb, page.getIntExtra(main.getPackageName() + ".id_titolo", 0));
    }

    @Test
    public void aProRowStaysLockedUntilARewardUnlocksIt() {
        prefs.edit().putBoolean("aea", true).commit();
        MainElectroFree main = launch();
        ToolListFragment calc = TestUtil.tab(main, 0);
        // Until a reward is earned, id 2 opens UFeature instead, carrying the requested id as
        // selected_id.
        calc.onListItemClick(null, null, 0, 2);
        Intent locked = shadowOf(main).getNextStartedActivity();
        assertEquals(UFeature.class.getName(), locked.getComponent().getClassName());
        assertEquals(2, locked.getLongExtra(main.getPackageName() + ".selected_id", -1));
        // Rewards.earn(2) unlocks that same id, and the identical click then starts the tool
        // itself.
        Rewards.earn(2);
        calc.onListItemClick(null, null, 0, 2);
        assertEquals("it.android.demi.elettronica.calc.Calc_res_inv", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDatasheetSearchNeedsTheNetwork() {
        prefs.edit().putBoolean("aea", true).commit();
        MainElectroFree main = launch();
        // With no active network, the datasheet row (id 70 on tab 2) must show the fragment tagged
        // dialog5 and start nothing.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestUtil.tab(main, 2).onListItemClick(null, null, 0, 70);
        // Runs pending main-thread work so the dialog fragment has been added before the lookup.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog5") instanceof DialogFragment);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosingUntilToldNotTo() {
        MainElectroFree main = launch();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        Dialog exit = ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.exit_checkbox)).setChecked(true);
        assertFalse(prefs.getBoolean("Exit_Confirm", true));
        ((android.app.AlertDialog) exit).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());

        // Preferences survive into the second launch, so back no longer adds the ExitDlg fragment.
        MainElectroFree again = launch();
        again.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("ExitDlg"));
    }

    @Test
    public void reorderingIsOfferedAsAProFeature() {
        MainElectroFree main = launch();
        // The sort item must show a dialog instead of putting a fragment into sort_container.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.sort_container));
    }

    @Test
    public void installedPluginsJoinThePluginTab() {
        // A plugin activity is registered with the shadow package manager before launch. Its
        // filter carries the plugin action, both categories and CATEGORY_DEFAULT, and the plugin
        // tab (index 3) is expected to list it under its label.
        ComponentName plugin = new ComponentName("com.example.plugin", "com.example.plugin.Tool");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(plugin);
        info.nonLocalizedLabel = "Example tool";
        IntentFilter filter = new IntentFilter("electrodroid.intent.action.PLUGIN");
        filter.addCategory("electrodroid.intent.category.CALC_PLUGIN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(plugin, filter);
        prefs.edit().putBoolean("aea", true).commit();
        MainElectroFree main = launch();
        ToolListFragment plug = TestUtil.tab(main, 3);
        assertEquals("Example tool", ((TextView) plug.getListView().getChildAt(0).findViewById(R.id.label)).getText());
        // Plugin row ids are not fixed by the test, so the id is read back from row 0 before
        // clicking.
        plug.onListItemClick(null, null, 0, plug.getListView().getItemIdAtPosition(0));
        assertEquals(plugin, shadowOf(main).getNextStartedActivity().getComponent());
    }
}
