package com.brivirel.myclockfree.xternal;

import android.app.Activity;

import com.brivirel.myclockfree.ads.AdsManager;
import com.brivirel.myclockfree.ads.InterType;

/**
 * Named actions for the ad extension: "NEW_SESSION" checks for a session-start ad, "SHOW_INTER"
 * asks for the interstitial of a saved alarm. Other names do nothing.
 */
public class ExtensionManager {

    public static void doAction(Activity activity, String action, Object param) {
        doAction(action, param);
    }

    public static void doAction(String action, Object param) {
        if ("NEW_SESSION".equals(action)) {
            AdsManager.get().checkStartAd();
        } else if ("SHOW_INTER".equals(action)) {
            AdsManager.get().showFullScreenAds(InterType.ON_ALARM_SAVE);
        }
    }
}
