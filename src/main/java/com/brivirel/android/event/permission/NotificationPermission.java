/*
 * Represents the "Notifications" permission, granted while NotificationManagerCompat reports
 * notifications enabled. Being auto-granted, its stored state starts as true, so the first check
 * logs a change only if notifications are off.
 */
package com.brivirel.android.event.permission;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

class NotificationPermission extends Permission {

    NotificationPermission() {
        super("Notifications");
    }

    @Override
    public boolean isAutoGranted() {
        return true;
    }

    @Override
    public boolean isGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
