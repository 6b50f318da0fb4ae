package com.brivirel.myclockfree.activity;

import android.view.View;

class AlarmEditActivity$13 implements android.view.View.OnClickListener
{

    /**
     * Lets a tap anywhere on the row toggle the second option's checkbox.
     */
    public void onClick(View view)
    {
        activity.secondOptionCheckBox.setChecked(!activity.secondOptionCheckBox.isChecked());
    }

    AlarmEditActivity$13(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
