package com.brivirel.myclockfree.activity;

import android.widget.SeekBar;

class AlarmEditActivity$4
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    /**
     * This also fires for programmatic changes, since the user flag is ignored. The label
     * therefore always matches the stored volume.
     */
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        activity.volume = seekbar.getProgress();
        activity.updateVolumeLabel();
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    AlarmEditActivity$4(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
