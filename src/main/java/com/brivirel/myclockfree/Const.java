package com.brivirel.myclockfree;

import android.app.Application;

import com.brivirel.myclock.BuildConfig;
import com.brivirel.myclockfree.utils.config.DeviceConfig;

/**
 * Build-wide constants: the edition (market and free flag), alarm defaults and the service keys
 * that the market build configs fill in at start.
 */
public class Const {

    public static final boolean DEBUG = BuildConfig.DEBUG;

    /** The edition: the free Google Play build. */
    public static final DeviceConfig.Market DEFAULT_MARKET = DeviceConfig.Market.GOOGLE;
    public static final boolean IS_FREE = true;
    public static final boolean free = IS_FREE;
    public static final boolean OEM = false;

    public enum BuildVariant {GOOGLE_FREE, GOOGLE_PAID, SAMSUNG_FREE, OTHER}

    public static final BuildVariant buildVariant = DEFAULT_MARKET == DeviceConfig.Market.GOOGLE
            ? (IS_FREE ? BuildVariant.GOOGLE_FREE : BuildVariant.GOOGLE_PAID)
            : (DEFAULT_MARKET == DeviceConfig.Market.SAMSUNG && IS_FREE ? BuildVariant.SAMSUNG_FREE : BuildVariant.OTHER);

    /** In-app product that removes the ads. */
    public static final String removeAdsSku = "remove_ads";

    public static final String DEFAULT_TEXT = "";
    public static final int DEFAULT_HOUR = 8;
    public static final int DEFAULT_MINUTE = 0;
    public static final int DAYS_IN_WEEK = 7;
    public static final int PRO_LIMIT = 0;

    public static String WWO_KEY;
    public static String FLURRY_API_KEY;
    public static String LOCALYTICS_API_KEY;
    public static String TAPJOY_APP_ID;
    public static String TAPJOY_SECRET_KEY;

    /**
     * Called by the build config before it sets the keys; the edition itself is fixed at build
     * time, so there is nothing else to prepare.
     */
    public static void init(Application application) {
    }

    public static boolean isFreeBuild() {
        return IS_FREE;
    }

    public static boolean isPaidBuild() {
        return !IS_FREE;
    }

    public static boolean isGoogleMarket() {
        return DEFAULT_MARKET == DeviceConfig.Market.GOOGLE;
    }

    public static boolean isAmazonMarket() {
        return DEFAULT_MARKET == DeviceConfig.Market.AMAZON;
    }

    public static boolean isSamsungMarket() {
        return DEFAULT_MARKET == DeviceConfig.Market.SAMSUNG;
    }

    /** A build preinstalled by a device maker (its own event tokens and products). */
    public static boolean isOemMarket() {
        return OEM;
    }
}
