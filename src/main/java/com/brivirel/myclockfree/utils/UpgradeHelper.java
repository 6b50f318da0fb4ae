package com.brivirel.myclockfree.utils;

import android.app.Activity;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;

/**
 * Starts the upgrade that an offer (the upgrade banner, the upgrade dialog) leads to, the same way
 * PremiumActivity.checkPremiumAccess does.
 */
public class UpgradeHelper {

    /**
     * Outside Google Play this opens the paid app's store page. On Google Play the purchase that
     * removes the ads starts, unless they are removed already or billing is not supported; its
     * result comes back to the activity's onActivityResult.
     */
    public static void startUpgrade(Activity activity) {
        ClockApplication app = ClockApplication.getInstance();
        if (!Const.isGoogleMarket()) {
            AppUtils.rateClockApp(activity);
        } else if (!app.isAdFree() && app.isBillingSupported()) {
            app.getBillingProcessor().purchase(activity, Const.removeAdsSku);
        }
    }
}
