/*
 * Forwards an alarm trigger broadcast to AlarmService by copying the alarm id and the pre-alarm
 * flag from the extras onto the service intent. When the broadcast has no extras, nothing is
 * started.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivirel.myclockfree.service.AlarmService;
import com.brivirel.myclockfree.utils.AppLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        try {
            Bundle bundle = intent.getExtras();
            // Unlike in AlarmActionReceiver, an id of 0 (an absent extra) is still passed on. Any
            // exception is caught and its stack trace printed, so the receiver returns normally.
            if (bundle != null) {
                long alarmId = bundle.getLong("alarm_id");
                boolean isPreAlarm = bundle.getBoolean("is_pre_alarm_id");
                context.startService(new Intent(context, AlarmService.class)
                        .putExtra("alarm_id", alarmId)
                        .putExtra("is_pre_alarm_id", isPreAlarm));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
