package com.brivirel.myclockfree.activity;

import android.view.View;

class AlarmEditActivity$11 implements android.view.View.OnClickListener
{

    /**
     * Lets a tap anywhere on the row toggle the first option's checkbox.
     */
    public void onClick(View view)
    {
        activity.firstOptionCheckBox.setChecked(!activity.firstOptionCheckBox.isChecked());
    }

    AlarmEditActivity$11(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
