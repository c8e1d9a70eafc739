package it.android.demi.elettronica.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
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
        assertEquals(1, FeatureFlags.getInstance().getFlags());
    }

    @Test
    public void moveShiftsTheUserOrder() {
        ContentValues move = new ContentValues();
        move.put("id", 5);          // Ohm's law, 6th in the built-in order
        move.put("pos_elem", 6);
        move.put("pos_elem_prec", 2);
        resolver.update(ListProvider.moveUri, move, null, null);
        assertEquals(List.of(5L, 1L, 3L, 4L, 6L), ids("calc", "pos_user").subList(0, 5));
    }
}
