package com.brivirel.myclockfree;

/**
 * Ad rules and defaults that the older screens read.
 */
public class AdManager {

    /** Time of the next-alarm reminder until one is stored (21:00). */
    public static final int defaultHour = 21;
    public static final int defaultMinute = 0;

    /**
     * @return true in a paid build, or when the ads were removed by a purchase
     */
    public static boolean isAdFree() {
        return ClockApplication.getInstance().isAdFree();
    }

    /**
     * Interstitials show in the free build until the ads are removed.
     */
    public static boolean shouldShowInterstitial() {
        return Const.isFreeBuild() && !isAdFree();
    }
}
