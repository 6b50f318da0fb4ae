/*
 * Responds to the check broadcast by having a new AlarmCheckScheduler make sure its check alarm
 * exists and then schedule the next check.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.myclockfree.data.AlarmCheckScheduler;
import com.brivirel.myclockfree.utils.AppLog;

/**
 * Updates next notification receive
 */
public class CheckNextAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        AppLog.logDebug("CHECK_ALARM", "UPDATE_RECEIVER");
        // ensureCheckAlarm runs before scheduleCheck, on a new scheduler for each broadcast.
        AlarmCheckScheduler scheduler = new AlarmCheckScheduler();
        scheduler.ensureCheckAlarm();
        scheduler.scheduleCheck();
    }
}
