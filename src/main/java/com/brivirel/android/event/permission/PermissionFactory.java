/*
 * Maps "Notifications" to NotificationPermission; any other string is treated as a group name and
 * paired with PermissionGroups.getPermissions for it in a RuntimePermission.
 */
package com.brivirel.android.event.permission;

class PermissionFactory {

    static Permission create(String androidPermission) {
        switch (androidPermission) {
            case "Notifications":
                return new NotificationPermission();
            default:
                return new RuntimePermission(androidPermission, PermissionGroups.getPermissions(androidPermission));
        }
    }
}
