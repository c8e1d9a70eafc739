/*
 * Builds UFeature for a list row, runs only create, sets selectedId directly and calls
 * onRewardEarned, the callback the ad SDK would make. A test can then unlock a row without any ad
 * being shown.
 */
package it.android.demi.elettronica.activity;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the ad SDK's part in a test: the user watched the rewarded ad offered by the locked-item
 * screen for list row id, and UFeature writes the unlock stamp itself.
 */
public class Rewards {

    public static void earn(long id) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UFeature.class).putExtra(pkg + ".selected_id", id);
        // create() alone is enough to call the reward callback; the controller is not kept, so
        // this screen is never resumed or destroyed.
        UFeature screen = Robolectric.buildActivity(UFeature.class, intent).create().get();
        // read from the intent only when remote config turns the ad offer on
        screen.selectedId = id;
        screen.onRewardEarned("unlock");
    }
}
