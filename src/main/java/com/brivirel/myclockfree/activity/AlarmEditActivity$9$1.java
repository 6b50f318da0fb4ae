package com.brivirel.myclockfree.activity;

import android.content.DialogInterface;

import com.brivirel.myclockfree.alarm.AlarmController;

class AlarmEditActivity$9$1
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Only -1, the platform's positive-button code, deletes. Any other button just returns.
        switch(i)
        {
        default:
            return;

        case -1: 
            // The schedule is cancelled before the alarm is removed from the store, so nothing
            // stays scheduled for a deleted id.
            AlarmController.getInstance().cancelAlarmById(owner.alarmId);
            owner.activity.alarmStore.deleteAlarm(owner.alarmId);
            owner.activity.finish();
            break;
        }
    }

    AlarmEditActivity$9$1(AlarmEditActivity$9 listener)
    {
        owner = listener;
    }

    final AlarmEditActivity$9 owner;
}
