package com.brivirel.myclockfree.activity;

import android.view.View;

class AlarmEditActivity$5
    implements android.view.View.OnFocusChangeListener
{

    /**
     * When the view loses focus, any ringtone preview still playing is stopped.
     */
    public void onFocusChange(View view, boolean flag)
    {
        if(!flag && activity.ringtonePlayer != null && activity.ringtonePlayer.isPlaying())
            activity.ringtonePlayer.stop();
    }

    AlarmEditActivity$5(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
