/*
 * Builds the "Foreground Session" event, creating its bundle up front so putPermission can add
 * entries such as "Permission Notifications" = "Yes".
 */
package com.brivirel.android.event.permission;

import android.os.Bundle;

import com.brivirel.android.event.AppEvent;

class ForegroundSessionEvent extends AppEvent {

    ForegroundSessionEvent() {
        super("Foreground Session");

        mData = new Bundle();
    }

    void putPermission(String name, boolean isEnabled) {
        assert mData != null;
        mData.putString("Permission " + name, isEnabled ? "Yes" : "No");
    }
}
