package com.brivirel.myclockfree.activity;

import android.view.View;

class AlarmEditActivity$8 implements android.view.View.OnClickListener
{

    /**
     * Plays the currently selected ringtone as a preview.
     */
    public void onClick(View view)
    {
        activity.previewRingtone();
    }

    AlarmEditActivity$8(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
