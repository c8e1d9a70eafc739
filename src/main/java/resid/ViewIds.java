/*
 * Exposes R.id.ad_fallback and R.id.ad_view under shorter names; the class cannot be instantiated.
 */
package resid;

import it.android.demi.elettronica.R;

/**
 * Ids given to the views that AdBannerController creates in code.
 */
public final class ViewIds {

    public static final int fallbackView = R.id.ad_fallback;
    public static final int adView = R.id.ad_view;

    private ViewIds() {}
}
