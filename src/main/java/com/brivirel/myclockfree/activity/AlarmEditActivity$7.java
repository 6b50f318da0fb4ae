package com.brivirel.myclockfree.activity;

class AlarmEditActivity$7
    implements Runnable
{

    /**
     * Any exception thrown while stopping the preview is printed and swallowed, so this callback
     * never throws.
     */
    public void run()
    {
        try
        {
            if(activity.ringtonePlayer != null)
                activity.ringtonePlayer.stop();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    AlarmEditActivity$7(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
