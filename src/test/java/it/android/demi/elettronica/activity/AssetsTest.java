/*
 * Checks the asset pages the list provider points at. Every row whose class column ends in .htm or
 * .html must open from the assets, and the VESA page's title must contain the row's title. Tapping
 * the ICSP row on the third tab must start Risorse_view loading that page. Both tests need
 * TestUtil.installApp so the provider exists.
 */
package it.android.demi.elettronica.activity;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Scanner;

import it.android.demi.elettronica.MainElectroFree;
import it.android.demi.elettronica.R;
import it.android.demi.elettronica.TestUtil;
import it.android.demi.elettronica.provider.ListProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pinout and reference pages that the tool list seeds. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void everyPageTheListSeedsExists() throws IOException {
        TestUtil.installApp();
        // Each % matches any prefix, so both extensions are caught; the exact count of 74 makes
        // any added or removed page row show up here.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.listUri,
                new String[]{"class"}, "class LIKE ? OR class LIKE ?", new String[]{"%.htm", "%.html"}, null);
        assertEquals(74, c.getCount());
        while (c.moveToNext())
            RuntimeEnvironment.getApplication().getAssets().open(c.getString(0)).close();
        c.close();
        // the VESA row's title names what its page shows
        try (Scanner page = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("vesa.htm"), "UTF-8")) {
            String title = RuntimeEnvironment.getApplication().getString(R.string.title_vesa);
            // The \A delimiter makes next() return the whole stream as one token; the string title
            // only has to begin the title element's text.
            assertTrue(title, page.useDelimiter("\\A").next().contains("<title>" + title));
        }
    }

    @Test
    public void aReferenceRowOpensItsPage() {
        TestUtil.installApp();
        MainElectroFree main = ScreensTest.launch(true);
        // Index 2 is the third pager tab; tab already waits for its rows, so the next call returns
        // at once.
        TestUtil.tab(main, 2);
        ListView list = TestUtil.currentList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only on-screen rows are searched, and each child is assumed to have a label view.
            if (((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString().equals("ICSP"))
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
        // started drops any other recorded starts and hands back the newest one, which is the
        // start this tap made.
        Risorse_view page = Robolectric.buildActivity(Risorse_view.class, ScreensTest.started(main)).setup().get();
        assertEquals("file:///android_asset/icsp.htm", ScreensTest.loaded(page.findViewById(R.id.webview)));
        assertEquals("ris", page.getIntent().getStringExtra(main.getPackageName() + ".tipo_risorsa"));
    }
}
