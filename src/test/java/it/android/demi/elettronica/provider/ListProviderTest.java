/*
 * Checks ListProvider and ListDatabase through the application's content resolver, with the
 * free-edition flag 1 set before each test. The helper ids reads a tab's rows in a given order and
 * checks each row's tipo against that flag. The tests cover the free list and its length, an
 * upgrade from a database without the u column, the tab lists being notified when a plugin is
 * inserted, and a move that reorders the user positions.
 */
package it.android.demi.elettronica.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.utils.FeatureFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        TestUtil.installApp();
        // what the free edition's start sets (MainActivity.initDisplayFlags)
        FeatureFlags.getInstance().setFlags(1);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private List<Long> ids(String tab, String order) {
        Cursor c = resolver.query(Uri.withAppendedPath(ListProvider.tabUri, tab), new String[]{"_id", "tipo"}, null, null, order);
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
            // Every listed row must have bit 0 of tipo set, matching the flag value 1 put in
            // setUp.
            assertEquals(1, c.getInt(1) & 1);
        }
        c.close();
        return ids;
    }

    @Test
    public void tabQueryGivesTheFreeRowsInOrderUpToTheSignatureLimit() {
        // Conv_energy (tipo 8) and Calc_res_inv (tipo 2) are not listed in free; a build not
        // signed with the original key gets ten rows.
        assertEquals(List.of(1L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 107L), ids("calc", "pos"));
        // Querying must leave the flags as setUp put them.
        assertEquals(1, FeatureFlags.getInstance().getFlags());
    }

    @Test
    public void upgradeFromBeforeColumnUKeepsTheOrderAndListsTheNewRows() {
        // a database of version 5100: pos_pers has no u column, and only Ohm's law was placed
        Context app = RuntimeEnvironment.getApplication();
        // The file is written before any ListDatabase exists, so the one built below finds this
        // version 5100 file instead of creating a new one.
        SQLiteDatabase old = app.openOrCreateDatabase("elettronica2.db", 0, null);
        old.execSQL("CREATE TABLE pos_pers (_id INTEGER PRIMARY KEY, pos_user INTEGER, favourite INTEGER, count INTEGER)");
        old.execSQL("INSERT INTO pos_pers VALUES (5, 1, 0, 0)");
        old.setVersion(5100);
        old.close();
        // The installed versionCode is raised to 5200, above the stored database version of 5100.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5200;
        Cursor c = new ListDatabase(app).query(ListDatabase.listSelectSql(1), new String[]{"_id"}, "tab=?",
                new String[]{"calc"}, "pos_user", false);
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext())
            ids.add(c.getLong(0));
        c.close();
        // Row 5, the only row with a stored pos_user (1), comes first; the rest follow in the
        // built-in order 1, 3, 4, 6.
        assertEquals(List.of(5L, 1L, 3L, 4L, 6L), ids.subList(0, 5));
    }

    @Test
    public void insertedPluginIsToldToTheTabs() {
        // the tab lists watch tabUri/<tab>, which a change told on tabUri reaches
        boolean[] told = {false};
        // A null handler makes onChange run on the notifying thread, so told[0] is already set by
        // the time insert returns.
        resolver.registerContentObserver(ListProvider.tabUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        ContentValues plugin = new ContentValues();
        plugin.put("nome", "Example tool");
        plugin.put("pkg", "com.example.plugin");
        plugin.put("class", "com.example.plugin.Tool");
        plugin.put("tab", "plug");
        plugin.put("enabled", 1);
        resolver.insert(ListProvider.pluginUri, plugin);
        assertTrue(told[0]);
    }

    @Test
    public void moveShiftsTheUserOrder() {
        ContentValues move = new ContentValues();
        move.put("id", 5);          // Ohm's law, 6th in the built-in order
        move.put("pos_elem", 6);
        move.put("pos_elem_prec", 2);
        // With pos_elem 6 and pos_elem_prec 2, row 5 ends up first in pos_user order, ahead of 1,
        // 3, 4 and 6.
        resolver.update(ListProvider.moveUri, move, null, null);
        assertEquals(List.of(5L, 1L, 3L, 4L, 6L), ids("calc", "pos_user").subList(0, 5));
    }
}
