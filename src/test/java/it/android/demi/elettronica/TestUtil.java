/*
 * Shared helpers for the app's Robolectric tests. installApp gives the package a signature and
 * creates the content providers. server starts one ElectroServer and points the server preference
 * at it. openRow and enter drive list taps and value dialogs the way a user does. waitFor, tab and
 * currentList poll the main looper until loader-backed lists have rows. Most helpers assume
 * installApp already ran in the same test.
 */
package it.android.demi.elettronica;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.content.pm.Signature;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import it.android.demi.elettronica.activity.ToolListFragment;

import java.util.function.BooleanSupplier;

import server.ElectroServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for tests that wait on the app's loaders (they run on real background threads).
 */
public class TestUtil {

    /**
     * The host's part of installing and starting the app, which Robolectric leaves out: an
     * installed app is signed (here with a local key, not the original one), and Android creates
     * its content providers when the process starts (Robolectric only on first use, after the
     * launcher activity has already read ListProvider's URIs).
     */
    public static ListProviderFree installApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the package info Robolectric holds a fixed signature, so code that reads the app's
        // signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c0d")};
        // Each provider is registered under its authority string; the ListProviderFree instance
        // created here is returned to the caller.
        Robolectric.setupContentProvider(PicassoProvider.class, "it.android.demi.elettronica.com.squareup.picasso");
        return Robolectric.setupContentProvider(ListProviderFree.class, "it.android.demi.elettronica.ListProviderFree");
    }

    /**
     * Null until the first server() call and reused by every later call.
     */
    private static ElectroServer server;

    /**
     * Starts the stand-in for the app's servers (stubs/server) once and points the app's "server"
     * setting at it.
     */
    public static ElectroServer server() {
        try {
            // The data file path is relative to the working directory. An IOException on start
            // becomes an AssertionError, so callers need no throws clause.
            if (server == null)
                server = new ElectroServer(0, "stubs/server/data.json");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Written on every call, not only the first, because each test starts with empty
        // preferences; commit writes synchronously, so the app sees the value at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", server.url()).commit();
        return server;
    }

    /**
     * Launches the start screen (licence already accepted), taps list row id as the user does and
     * starts the screen the tap opened.
     */
    public static Activity openRow(long id) {
        installApp();
        Application app = RuntimeEnvironment.getApplication();
        // With aea true the start screen does not send the user to the welcome screen first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("aea", true).commit();
        FragmentActivity main = Robolectric.buildActivity(MainElectroFree.class).setup().get();
        // Takes the first ToolListFragment the manager reports; if there is none, list stays null
        // and the click below throws NullPointerException.
        ToolListFragment list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ToolListFragment && list == null)
                list = (ToolListFragment) f;
        // The handler gets position 0 and a null view, so the row has to be chosen by id alone.
        list.onListItemClick(list.getListView(), null, 0, id);
        // Null if the row started nothing, and then the next line throws NullPointerException.
        Intent opened = shadowOf(main).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, opened).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps a value field, answers SetValueDialog with value and hands the result back.
     */
    public static void enter(Activity calc, int fieldId, double value) {
        // The click is expected to start SetValueDialog for a result. That request is read back
        // and answered with RESULT_OK, and the value goes under the package name plus
        // ".comp_value", which reaches the calculator's onActivityResult.
        calc.findViewById(fieldId).performClick();
        ShadowActivity.IntentForResult dialog = shadowOf(calc).getNextStartedActivityForResult();
        Intent answer = new Intent().putExtra(calc.getPackageName() + ".comp_value", value);
        shadowOf(calc).receiveResult(dialog.intent, Activity.RESULT_OK, answer);
    }

    /**
     * The text a view shows.
     */
    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Polls on the test thread and runs queued main-looper tasks before each check, so results
     * posted by background loaders get delivered. It sleeps 20 ms between checks and fails after
     * about ten seconds. The condition is always checked at least once, even when the deadline has
     * already passed.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Turns the start screen's pager to tab index and returns that tab's list, once loaded.
     */
    public static ToolListFragment tab(FragmentActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(index);
        // Waits for the new tab's rows before searching; the fragment the pager shows as current
        // is the one whose menu is visible.
        currentList(main);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ToolListFragment && f.isMenuVisible())
                return (ToolListFragment) f;
        throw new AssertionError();
    }

    /**
     * The list of the pager's current tab, once its rows are loaded and laid out.
     */
    public static ListView currentList(FragmentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // A one-element array, so the lambda can pass the found fragment out.
        ListFragment[] fragment = new ListFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The pager marks only its current page as menu-visible, and a null page title
                // means the adapter is not ready. The first match ends the scan, so a visible list
                // that is still empty keeps the wait going.
                if (f instanceof ListFragment && f.getView() != null && f.isMenuVisible()
                        && pager.getAdapter().getPageTitle(pager.getCurrentItem()) != null) {
                    fragment[0] = (ListFragment) f;
                    return fragment[0].getListView().getChildCount() > 0;
                }
            }
            return false;
        });
        // Non-null here, because the wait only returns after this slot has been assigned.
        return fragment[0].getListView();
    }
}
