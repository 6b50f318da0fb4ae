package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.view.View;

class AlarmEditActivity$15 implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        // Request code 2 keeps this result apart from days (1) and ringtone (3). The alarm's
        // current snooze is passed along.
        Intent intent = new Intent(activity, SnoozeActivity.class);
        intent.putExtra("intent_extra_snooze", activity.alarm.getSnooze());
        activity.startActivityForResult(intent, 2);
    }

    AlarmEditActivity$15(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
