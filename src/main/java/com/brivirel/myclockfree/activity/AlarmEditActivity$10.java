package com.brivirel.myclockfree.activity;

import android.view.View;

import com.brivirel.myclockfree.AdManager;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.xternal.ExtensionManager;

class AlarmEditActivity$10 implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        // -1 is the platform's RESULT_OK.
        activity.setResult(-1);
        if(activity.alarm != null)
        {
            // Copies the edited values into the alarm before it is saved.
            activity.updateAlarm();
            // An id of 0 marks a new alarm, as AlarmsActivity passes for "add", so new alarms
            // start enabled.
            if(alarmId == 0L)
                activity.alarm.setActive(true);
            long saved = activity.alarm.save();
            // A disabled alarm loses any pending schedule. An enabled one is scheduled only when
            // save returned a positive value.
            if(!activity.alarm.isActive())
                AlarmController.getInstance().cancelAlarmById(activity.alarm.getId());
            else
            if(saved > 0L)
            {
                AlarmController.getInstance().createAlarm(activity.alarm);
                activity.onAlarmSaved();
                if(AdManager.shouldShowInterstitial())
                    ExtensionManager.doAction("SHOW_INTER", null);
            }
            // Runs on every save path, including the disabled one.
            AlarmController.getInstance().reloadAlarms();
        }
        activity.setResult(-1);
        activity.finish();
    }

    AlarmEditActivity$10(AlarmEditActivity alarmeditactivity, long l)
    {
        activity = alarmeditactivity;
        alarmId = l;
    }

    final AlarmEditActivity activity;
    final long alarmId;
}
