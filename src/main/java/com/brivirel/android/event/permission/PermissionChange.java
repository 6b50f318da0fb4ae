/*
 * Builds the "Permission Change" event with the permission name, "Yes" or "No", the source and the
 * per-permission change count as strings.
 */
package com.brivirel.android.event.permission;

import android.os.Bundle;

import com.brivirel.android.event.AppEvent;

class PermissionChange extends AppEvent {

    PermissionChange(String name, boolean isGranted, int source, int count) {
        super("Permission Change");

        mData = new Bundle();
        mData.putString("Permission", name);
        mData.putString("State", isGranted ? "Yes" : "No");
        mData.putString("Source", sourceName(source));
        mData.putString("Counter", String.valueOf(count));
    }

    /**
     * Source 0 becomes "Settings", 1 becomes "Runtime", and any other value becomes "Custom";
     * PermissionTracker passes only 0 or 1.
     */
    private String sourceName(int source) {
        switch (source) {
            case 0: return "Settings";
            case 1: return "Runtime";
            default: return "Custom";
        }
    }
}
