// Stand-in for the Google Play services availability check: SUCCESS exactly when the Play services app is installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Needs the manifest query for the package on API 30+, or the lookup never finds it. */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Presence alone gives SUCCESS here; the real check also reports outdated or disabled
            // services.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
