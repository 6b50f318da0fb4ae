/*
 * Looks up the alarm named by the broadcast's alarm_id and hands it to a new SleepModeController
 * to update the sleep state for that alarm.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.SleepModeController;
import com.brivirel.myclockfree.utils.AppLog;

/**
 * Runs sleep checks
 */
public class CheckGotoSleepReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        // A missing extra, an id of 0 and an id with no stored alarm are all skipped, so the
        // controller only ever receives an alarm that was loaded from the store.
        if (intent.hasExtra("alarm_id")) {
            long alarmId = intent.getLongExtra("alarm_id", 0l);
            if (alarmId != 0l) {
                PreAlarmAlarm alarm = new AlarmDao().getAlarmById(alarmId);
                if (alarm != null) {
                    SleepModeController sleepModeController = new SleepModeController();
                    sleepModeController.updateSleepForAlarm(alarm);
                }

            }
        }
    }
}
