package com.brivirel.myclockfree;

import android.content.Context;

import com.brivirel.myclockfree.utils.AppUtils;

/**
 * What the app knows about its own install and about alarms that rang while it ran.
 */
public class AppState {
    private final boolean freshInstall;

    public AppState(Context context) {
        freshInstall = AppUtils.isFreshInstall(context);
    }

    /**
     * @return true when ads are removed, so upgrade offers are hidden
     */
    public static boolean isUpgraded() {
        return ClockApplication.getInstance().isAdFree();
    }

    /**
     * AlarmService reports a real alarm firing; nothing here depends on it yet.
     */
    public void onAlarmFired() {
    }

    /**
     * AlarmService reports that it opens the alarm screen; nothing here depends on it yet.
     */
    public void onAlarmScreenLaunch() {
    }

    /**
     * Remote defaults apply to a fresh install only, never over an updated one's settings.
     */
    public boolean shouldApplyRemoteDefaults() {
        return freshInstall;
    }
}
