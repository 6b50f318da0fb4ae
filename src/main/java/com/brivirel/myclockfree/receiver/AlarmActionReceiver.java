/*
 * Turns an alarm action broadcast into a launch of the app's main activity. It reads the alarm id,
 * the pre-alarm flag and the snooze and dismiss flags from the extras, and it ignores broadcasts
 * that have no extras or an id of 0. The three flags are copied onto the launch intent, which is
 * started with NEW_TASK because a receiver has no activity task of its own.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brivirel.myclockfree.utils.AppLog;

/**
 * Processes alarm actions
 */
public class AlarmActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            long alarmId = bundle.getLong("alarm_id");
            // 0 is what getLong returns when alarm_id is absent, so 0 marks a missing id.
            if (alarmId != 0l) {
                boolean isPreAlarm = bundle.getBoolean("is_pre_alarm_id");
                boolean isSnooze = bundle.getBoolean("intent_extra_alarm_action_snooze", false);
                boolean isDismiss = bundle.getBoolean("intent_extra_alarm_action_dismiss", false);

                PackageManager pm = context.getPackageManager();
                Intent i = pm.getLaunchIntentForPackage(context.getPackageName());
                i.putExtra("intent_extra_alarm_action_snooze", isSnooze);
                i.putExtra("intent_extra_alarm_action_dismiss", isDismiss);
                i.putExtra("is_pre_alarm_id", isPreAlarm);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                context.startActivity(i);
            }

        }
    }
}
