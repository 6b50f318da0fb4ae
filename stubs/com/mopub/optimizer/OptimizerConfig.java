/*
 * Stand-in for the ads library's optimizer config: the quick-banner ad units and limits that the
 * ad optimizer's server would send. There is no such server here: the config keeps its defaults,
 * and load() announces it loaded to the banners on screen, as the library does once its config
 * arrives.
 */
package com.mopub.optimizer;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Locale;

public class OptimizerConfig {

    /** Local broadcast to the banners: the config is loaded (extra long "loadingDuration", ms). */
    public static final String CONFIG_LOADED_ACTION = "com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION";

    private static final OptimizerConfig INSTANCE = new OptimizerConfig();

    public static OptimizerConfig getInstance() {
        return INSTANCE;
    }

    public String getLocale() {
        return Locale.getDefault().getCountry();
    }

    public String getQuickBannerPhoneKey() {
        return "quick_banner_phone";
    }

    public String getQuickBannerTabletKey() {
        return "quick_banner_tablet";
    }

    public boolean isQuickBannerEnabled() {
        return true;
    }

    /** Time a quick banner may take to load, in ms. */
    public long getQuickBannerLimit() {
        return 5000L;
    }

    public void load(Context context) {
        long start = SystemClock.elapsedRealtime();
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(
                new Intent(CONFIG_LOADED_ACTION).putExtra("loadingDuration", SystemClock.elapsedRealtime() - start));
    }
}
