package com.brivirel.myclockfree.activity;

import android.widget.TimePicker;

class AlarmEditActivity$6
    implements android.app.TimePickerDialog.OnTimeSetListener
{

    /**
     * The hour comes from TimePickerDialog in 24-hour form (0–23), whatever the display format.
     */
    public void onTimeSet(TimePicker timepicker, int i, int j)
    {
        activity.hour = i;
        activity.minute = j;
        activity.updateTimeLabel();
    }

    AlarmEditActivity$6(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
