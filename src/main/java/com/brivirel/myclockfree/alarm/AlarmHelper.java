package com.brivirel.myclockfree.alarm;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;

import java.util.Calendar;

/**
 * The alarm that SetAlarmActivity edits.
 */
public class AlarmHelper {

    /**
     * The stored alarm of extra "extra_alarm_id"; otherwise a new, unsaved alarm at the intent's
     * AlarmClock hour, minutes, message and days (the current time when they are absent), with the
     * defaults of an alarm set from another app.
     */
    public static Alarm getAlarmFromIntent(Context context, Intent intent) {
        Object id = intent.getExtras() != null ? intent.getExtras().get("extra_alarm_id") : null;
        Alarm alarm = id instanceof Number ? new AlarmDao().getRecordById(((Number) id).longValue()) : null;
        if (alarm == null) {
            Calendar now = Calendar.getInstance();
            String message = intent.getStringExtra(AlarmClock.EXTRA_MESSAGE);
            alarm = Alarm.newBuilder()
                    .setHour(intent.getIntExtra(AlarmClock.EXTRA_HOUR, now.get(Calendar.HOUR_OF_DAY)))
                    .setMinute(intent.getIntExtra(AlarmClock.EXTRA_MINUTES, now.get(Calendar.MINUTE)))
                    .setNotes(message == null ? "" : message)
                    .setRepeatDays(intent.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS))
                    .setVolume(100)
                    .setVibration(true)
                    .setRingtoneId(1)
                    .build();
        }
        return alarm;
    }
}
