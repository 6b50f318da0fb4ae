package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.view.View;

class AlarmEditActivity$2 implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        // Request code 3 keeps this result apart from days (1) and snooze (2). The alarm's current
        // ringtone id is passed along.
        Intent intent = new Intent(activity, RingtoneActivity.class);
        intent.putExtra("intent_extra_ringtone_id", activity.alarm.getRingtoneId());
        activity.startActivityForResult(intent, 3);
    }

    AlarmEditActivity$2(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
