package com.brivirel.myclockfree.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.utils.UpgradeHelper;

/**
 * Dialogs that offer the upgrade where the free edition reaches a limit.
 */
public class UpgradeDialogs {

    /**
     * Shows the offer with the given title and message; "Upgrade" starts the upgrade, "Later"
     * closes the dialog.
     */
    public static AlertDialog showUpgradeDialog(final Activity activity, int titleId, int messageId) {
        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpgradeHelper.startUpgrade(activity);
                    }
                })
                .setNegativeButton(R.string.upgrade_later, null)
                .show();
    }
}
