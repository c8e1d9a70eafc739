/*
 * Opens the Conv_bit and Conv_dimension screens under Robolectric and runs each through setup,
 * pause, stop and destroy; the test passes as long as no lifecycle step throws.
 */
package it.android.demi.elettronica.conv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Conv_bitTest {

    /** The two stubs have nothing to compute; leaving them must not crash. */
    @Test
    public void stubsOpenAndClose() {
        Robolectric.buildActivity(Conv_bit.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(Conv_dimension.class).setup().pause().stop().destroy();
    }
}
