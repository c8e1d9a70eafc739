/*
 * Drives the launcher activity under Robolectric. It builds the launcher activity and visits every
 * page of its main pager, printing titles and the labels of the rows on screen. If one of those
 * labels matches the row system property, it taps that row and builds whatever activity the tap
 * requested. Finally it renders the window to a PNG. TestUtil.installApp must run before the
 * activity is built, and TestUtil.server must run before it too, because it writes the server
 * preference the app reads. TestUtil.currentList is called after every page change to wait until
 * that tab's list has laid-out rows.
 */
package it.android.demi.elettronica;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (the host here): launches the launcher activity as the home
 * screen does, prints its title, tabs and rows, saves the window to target/start.png; with
 * -Drow="Row title" it taps that row and prints what opened. The stand-in for the app's servers runs
 * beside it, and the app's "server" setting points at it.
 * Run: mvn -B -ntp test -Dtest=StartApp [-Drow="Ohm's law"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must come before the activity is built, because the main activity reads the list
        // provider's URIs while it is created.
        TestUtil.installApp();
        // the app's servers: their stand-in (stubs/server) on this machine
        System.out.println("Server stand-in: " + TestUtil.server().url());
        // The launcher entry is resolved from the manifest rather than by naming a class, and only
        // within this package; get(0) throws if no launcher activity is declared.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(home, 0).get(0);
        Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the views exist inside a
        // window. The cast assumes a FragmentActivity, because the pager's fragments are read from
        // its support fragment manager.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(main, home).setup().get();
        System.out.println("Title: " + activity.getTitle());

        // Null when -Drow is absent, so the equals below never matches and nothing is tapped.
        String row = System.getProperty("row");
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // setCurrentItem does not wait for the new page's list to load, hence the currentList call
        // on every pass.
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            ListView list = TestUtil.currentList(activity);
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(tab));
            // Only rows laid out on screen are children, so a row further down the list is neither
            // printed nor tappable.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.label);
                // Children that have no label view are skipped.
                if (label == null)
                    continue;
                System.out.println("  " + label.getText());
                if (label.getText().toString().equals(row)) {
                    // Runs the list's item click listener with the row's adapter id; Robolectric
                    // only records any activity start, it does not run it.
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    // Null when the tap started nothing, which the print and the check below both
                    // handle.
                    Intent opened = shadowOf(activity).getNextStartedActivity();
                    System.out.println("Tapped " + row + ": opened " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
                    if (opened != null) {
                        Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                                .asSubclass(Activity.class), opened).setup().get();
                        System.out.println("  which shows: " + screen.getTitle());
                    }
                    // Cleared after the first match, so the same label on a later tab is not
                    // tapped a second time.
                    row = null;
                }
            }
        }
        // Returns to the first tab and waits for its rows, so the picture shows the screen as it
        // looks on start.
        pager.setCurrentItem(0);
        TestUtil.currentList(activity);
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
        // zero. The NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path, resolved against the working directory; the target directory must
        // already exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to target/start.png");
    }
}
