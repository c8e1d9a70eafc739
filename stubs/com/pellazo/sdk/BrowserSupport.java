// Stand-in for the ad SDK's browser support: the shared state and log the internal browser uses.
package com.pellazo.sdk;

import android.util.Log;

public final class BrowserSupport {
    /** True while the internal browser shows a page. */
    public static boolean internalBrowserOpen = false;
    /** User agent for the internal browser; null keeps the web view's default. */
    public static String userAgent = null;

    private BrowserSupport() {
    }

    public static void log(String message) {
        Log.d("BrowserSupport", message);
    }
}
