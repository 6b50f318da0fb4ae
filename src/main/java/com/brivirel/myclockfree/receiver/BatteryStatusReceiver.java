/*
 * Relays each battery broadcast to subscribers as an IntPair of the raw level and the status,
 * posted on the default EventBus.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.brivirel.myclockfree.events.IntPair;
import com.brivirel.myclockfree.utils.AppLog;

import de.greenrobot.event.EventBus;

public class BatteryStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        // Missing level or status extras become 0, and the level is posted as read, not scaled
        // against EXTRA_SCALE into a percentage.
        int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        EventBus.getDefault().post(new IntPair(rawLevel, status));
    }
}
