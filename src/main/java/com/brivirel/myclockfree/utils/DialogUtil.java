package com.brivirel.myclockfree.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brivirel.myclock.R;

/**
 * Dialogs shared by the older alarm screens.
 */
public class DialogUtil {

    /**
     * Asks to confirm deleting an alarm; the listener runs on Delete, Cancel just closes.
     */
    public static void deleteAlarmDialog(Activity activity, DialogInterface.OnClickListener deleteListener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.confirm_alarm_delete)
                .setPositiveButton(R.string.delete, deleteListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
