package com.brivirel.myclockfree.activity;

import android.widget.CompoundButton;

class AlarmEditActivity$3
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    /**
     * Whatever checkbox changed, the alarm is updated again from the whole edit form.
     */
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        activity.updateAlarm();
    }

    AlarmEditActivity$3(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
