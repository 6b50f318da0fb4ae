/*
 * Restarts the widget service through the application instance each time its broadcast arrives,
 * and the intent's action and extras are not read.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.AppLog;

public class ServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        ClockApplication.getInstance().startWidgetService();
    }
}
