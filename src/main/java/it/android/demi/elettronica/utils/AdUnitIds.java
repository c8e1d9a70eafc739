/*
 * Chooses the ad unit id string for banners, interstitials and rewarded ads from the app's package
 * name and a screen index. Ids are held as byte arrays and turned into Strings with the platform
 * default charset on each call. Interstitial and rewarded lookups throw a RuntimeException when
 * the package and index have no unit, and AdBannerController lets it reach its callers.
 */
package it.android.demi.elettronica.utils;

public class AdUnitIds {

    private static final String PRO_PACKAGE = "it.android.demi.elettronica.pro";
    private static final String FREE_PACKAGE = "it.android.demi.elettronica";
    private static final String AVR_DB = "it.demi.elettronica.db.avr";
    private static final String PIC_DB = "it.android.demi.elettronica.db.pic";
    private static final String OCTOPART_PACKAGE = "it.demi.electrodroid.octopart";

    private static final byte[][] bannerUnitIds = {
            "BANNER_AD_UNIT_ID_0".getBytes(),
            "BANNER_AD_UNIT_ID_1".getBytes(),
            "BANNER_AD_UNIT_ID_2".getBytes(),
            "BANNER_AD_UNIT_ID_3".getBytes(),
            "BANNER_AD_UNIT_ID_4".getBytes(),
            "BANNER_AD_UNIT_ID_5".getBytes(),
            "BANNER_AD_UNIT_ID_6".getBytes(),
            "BANNER_AD_UNIT_ID_7".getBytes()
    };

    private static final byte[][] interstitialUnitIds = {
            "INTERSTITIAL_AD_UNIT_ID_0".getBytes(),
            "INTERSTITIAL_AD_UNIT_ID_1".getBytes(),
            "INTERSTITIAL_AD_UNIT_ID_2".getBytes(),
            "INTERSTITIAL_AD_UNIT_ID_3".getBytes(),
            "INTERSTITIAL_AD_UNIT_ID_4".getBytes()
    };

    private static final byte[][] rewardedUnitIds = {
            "REWARDED_AD_UNIT_ID_0".getBytes(),
    };

    private static final byte[][] appIds = {
            "ADMOB_APP_ID_0".getBytes(),
            "ADMOB_APP_ID_1".getBytes(),
            "ADMOB_APP_ID_2".getBytes(),
            "ADMOB_APP_ID_3".getBytes(),
            "ADMOB_APP_ID_4".getBytes()
    };

    /**
     * Never throws: pro gets unit 3; the free package gets 1 for screen 1, 2 for screen 2 and 0
     * otherwise; the AVR and PIC database packages get 5 and 6; names starting with the last
     * package prefix get 7; any other package gets 0.
     */
    protected static String getUnitId(String packageName, int screenIndex) {
        if (packageName.equals(PRO_PACKAGE)) {
            return getBannerUnit(3);
        } else if (packageName.equals(FREE_PACKAGE)) {
            String unitId;
            switch (screenIndex) {
                case 1:
                    unitId = getBannerUnit(1);
                    break;
                case 2:
                    unitId = getBannerUnit(2);
                    break;
                default:
                    unitId = getBannerUnit(0);
                    break;
            }
            // Bit 0x10 of the feature flags overrides the screen choice with unit 4: flags 0x12
            // give 0x12 & 0x10 = 0x10, so unit 4, while flags 0x0F give 0 and the screen unit
            // stays.
            int flags = FeatureFlags.getInstance().getFlags();
            if (((flags & 0x10) > 0)) {
                unitId = getBannerUnit(4);
            }
            return unitId;
        } else if (packageName.equals(AVR_DB)) {
            return getBannerUnit(5);
        } else if (packageName.equals(PIC_DB)) {
            return getBannerUnit(6);
        } else if (packageName.startsWith(OCTOPART_PACKAGE)){
            return getBannerUnit(7);
        }
        return getBannerUnit(0);
    }

    private static String getBannerUnit(int index) {
        // The index comes only from the constants in getUnitId, all within the eight entries.
        return new String(bannerUnitIds[index]);
    }

    /**
     * Screen 11 selects units 0 and 1 for the AVR and PIC databases, other screens 2 and 3; the
     * free package always gets 4. Pro, the prefix package and unknown packages leave unitId null
     * and so throw.
     */
    protected static String getInterstitialId(String packageName, int screenIndex) {
        String unitId = null;
        if (packageName.equals(PRO_PACKAGE)) {
            unitId = null;
        } else if (packageName.equals(FREE_PACKAGE)) {
            unitId = getInterstitialUnit(4);
        } else if (packageName.equals(AVR_DB)) {
            if (screenIndex == 11)
                unitId = getInterstitialUnit(0);
            else
                unitId = getInterstitialUnit(2);
        } else if (packageName.equals(PIC_DB)) {
            if (screenIndex == 11)
                unitId = getInterstitialUnit(1);
            else
                unitId = getInterstitialUnit(3);
        } else if (packageName.startsWith(OCTOPART_PACKAGE)){
            unitId = null;
        }
        if (unitId == null) {
            throw new RuntimeException("UNKNOW ID");
        }
        return unitId;
    }

    private static String getInterstitialUnit(int index) {
        return new String(interstitialUnitIds[index]);
    }

    /**
     * Only the free package with screen index 1 has a rewarded unit; every other combination
     * throws.
     */
    protected static String getRewardedId(String packageName, int screenIndex) {
        String unitId = null;
        if (packageName.equals(FREE_PACKAGE) && screenIndex == 1) {
            unitId = getRewardedUnit(0);
        }
        if (unitId == null) {
            throw new RuntimeException("UNKNOW ID");
        }
        return unitId;
    }

    private static String getRewardedUnit(int index) {
        return new String(rewardedUnitIds[index]);
    }
}
