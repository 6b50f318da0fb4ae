package com.brivirel.myclockfree.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

/**
 * The device state the screens react to: power, battery and system release. Battery values come
 * from the sticky battery broadcast; without one the device counts as unplugged and full.
 */
public class AppStateUtils {

    /** Android's own low-battery level, in percent. */
    private static final int LOW_BATTERY_LEVEL = 15;

    private static Intent getBatteryStatus() {
        return ClockApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * @return true while the device is on external power (the nightstand state)
     */
    public static boolean getCurrentState() {
        Intent status = getBatteryStatus();
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * @return the battery's BatteryManager status, or BATTERY_STATUS_UNKNOWN when none is known
     */
    private static int getStatus() {
        Intent status = getBatteryStatus();
        return status == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : status.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    public static boolean isCharging() {
        int state = getStatus();
        return state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * @return "charging" or "charged" while on power, empty otherwise
     */
    public static String getChargingStatus() {
        int state = getStatus();
        if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
            return ClockApplication.getAppResources().getString(R.string.battery_indicator_charging);
        } else if (state == BatteryManager.BATTERY_STATUS_FULL) {
            return ClockApplication.getAppResources().getString(R.string.battery_status_full);
        }
        return "";
    }

    /**
     * @return the battery level in percent
     */
    public static int getBatteryLevel() {
        Intent status = getBatteryStatus();
        int level = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? 100 : level * 100 / scale;
    }

    /**
     * @return true when the battery is at or below the low level and not on power
     */
    public static boolean isLowBattery() {
        return !getCurrentState() && getBatteryLevel() <= LOW_BATTERY_LEVEL;
    }

    public static boolean isBatteryLow() {
        return isLowBattery();
    }

    /**
     * @return true when the app should come back after being killed: on power inside the autorun
     * window
     */
    public static boolean shouldRestartApp() {
        return getCurrentState() && ClockApplication.getSharedStorage().isAutorunActive();
    }

    /**
     * @return true on Android 7 (API 24 and 25)
     */
    public static boolean isAndroid7normal() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }
}
