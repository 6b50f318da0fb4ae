package com.brivirel.myclockfree.activity;

import android.view.View;

class AlarmEditActivity$1 implements View.OnClickListener
{

    /**
     * -1 is the platform's RESULT_OK.
     */
    public void onClick(View v)
    {
        activity.setResult(-1);
        activity.finish();
    }

    AlarmEditActivity$1(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
