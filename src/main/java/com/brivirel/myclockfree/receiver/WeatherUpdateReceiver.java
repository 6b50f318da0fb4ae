/*
 * Handles the weather update broadcast by refreshing the weather through the application, but only
 * while the show-weather setting is on.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.AppLog;

public class WeatherUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        AppLog.logDebug("WEATHER_FEED", "UPDATE_RECEIVER");
        boolean isProfile = ClockApplication.getSharedStorage().isShowWeather();
        // When the setting is off, the broadcast is only logged and then dropped.
        if (isProfile) {
            ClockApplication.getInstance().updateWeather(false);
        }
    }
}
