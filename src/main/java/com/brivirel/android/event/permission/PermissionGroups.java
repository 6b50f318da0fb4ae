/*
 * Maps between a runtime permission and the name of its group through two parallel tables: the
 * name at index i labels the permissions in row i. getGroup walks every row for the permission,
 * and getPermissions finds the name and returns that row. Lookups are exact and case-sensitive, so
 * "camera" matches no group.
 */
package com.brivirel.android.event.permission;

import android.Manifest;

/**
 * Android's runtime permission groups, with their member permissions.
 */
class PermissionGroups {

    /**
     * Must stay the same length and order as PERMISSIONS, since each name is read by the index of
     * its row.
     */
    private static final String[] NAMES = {"Location", "Storage", "Phone", "Camera", "Microphone", "Contacts", "Calendar", "SMS", "Sensors"};

    private static final String[][] PERMISSIONS = {
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
                    Manifest.permission.PROCESS_OUTGOING_CALLS},
            {Manifest.permission.CAMERA},
            {Manifest.permission.RECORD_AUDIO},
            {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS},
            {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
            {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS},
            {Manifest.permission.BODY_SENSORS}
    };

    /**
     * "Unknown" for a permission that needs no runtime grant.
     */
    static String getGroup(String androidPermission) {
        // First match wins. For example, READ_CONTACTS sits in row 5, so the result is "Contacts".
        // A null argument matches nothing, because equals(null) is false, and falls through to
        // "Unknown".
        for (int i = 0; i < PERMISSIONS.length; i++) {
            for (String permission : PERMISSIONS[i]) {
                if (permission.equals(androidPermission)) {
                    return NAMES[i];
                }
            }
        }
        return "Unknown";
    }

    /**
     * No members for an unknown group.
     */
    static String[] getPermissions(String group) {
        // For example, "Camera" is index 3 and gives {CAMERA}. The returned array is the table's
        // own row, not a copy. A null or unlisted name gives an empty array.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(group)) {
                return PERMISSIONS[i];
            }
        }
        return new String[0];
    }
}
