// Stand-in for the Google Mobile Ads LoadAdError: the error every stand-in ad load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** "No fill": the answer every load gets here, as no ad is ever served. */
    static final int NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The failure the stand-in ad classes report for every load. */
    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No ad: ads are not served in this build", "com.google.android.gms.ads");
    }
}
