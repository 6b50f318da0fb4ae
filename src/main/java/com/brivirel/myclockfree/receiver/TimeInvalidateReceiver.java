/*
 * Reacts to a time or zone change by refreshing the app's time-dependent state in order: default
 * zone, locale, alarms, widgets and weather.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.weather.config.LocaleDetector;

import java.util.TimeZone;

public class TimeInvalidateReceiver extends BroadcastReceiver {
    private static final String logTag = TimeInvalidateReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        AppLog.logDebug(logTag, "TimeInvalidateReceiver: intent = " + intent);
        // Passing null makes the next TimeZone.getDefault call read the system zone again, so this
        // runs before the alarms are reloaded in the new zone.
        TimeZone.setDefault(null);
        LocaleDetector.getInstance().detectLocale();
        AlarmController.getInstance().reloadAlarms();
        ClockApplication.getInstance().startWidgetService();
        ClockApplication.getInstance().refreshWeatherNow();
    }
}
