package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.view.View;

class AlarmEditActivity$14 implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        // Request code 1 keeps this result apart from snooze (2) and ringtone (3). The current
        // selection is passed along.
        Intent intent = new Intent(activity, DaysActivity.class);
        intent.putExtra("intent_extra_selected_days", activity.selectedDays);
        activity.startActivityForResult(intent, 1);
    }

    AlarmEditActivity$14(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
