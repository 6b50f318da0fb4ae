package com.brivirel.myclockfree.activity;

import android.view.View;

class AlarmEditActivity$12 implements android.view.View.OnClickListener
{

    /**
     * Lets a tap anywhere on the row toggle the third option's checkbox.
     */
    public void onClick(View view)
    {
        activity.thirdOptionCheckBox.setChecked(!activity.thirdOptionCheckBox.isChecked());
    }

    AlarmEditActivity$12(AlarmEditActivity alarmeditactivity)
    {
        activity = alarmeditactivity;
    }

    final AlarmEditActivity activity;
}
