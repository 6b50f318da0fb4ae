package com.brivirel.myclockfree.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brivirel.myclock.R;

class AlarmEditActivity$9 implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        // 0 is the platform's RESULT_CANCELED. It is set before the dialog appears, so the caller
        // gets it whether or not the deletion is confirmed.
        activity.setResult(0);
        // One listener is passed for both the delete and cancel labels; it tells them apart by the
        // button code.
        android.content.DialogInterface.OnClickListener onclicklistener = new AlarmEditActivity$9$1(this);
        (new AlertDialog.Builder(activity)).setMessage(activity.getResources().getString(R.string.confirm_alarm_delete)).setPositiveButton(activity.getResources().getString(R.string.delete), onclicklistener).setNegativeButton(activity.getResources().getString(android.R.string.cancel), onclicklistener).show();
    }

    AlarmEditActivity$9(AlarmEditActivity alarmeditactivity, long l)
    {
        activity = alarmeditactivity;
        alarmId = l;
    }

    final AlarmEditActivity activity;
    final long alarmId;

}
