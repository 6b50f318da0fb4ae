/*
 * Represents a permission group as granted when its Android permissions pass PermissionChecker.
 */
package com.brivirel.android.event.permission;

import android.content.Context;
import android.support.v4.content.PermissionChecker;

import java.util.Arrays;

class RuntimePermission extends Permission {

    private String[] permissions;

    RuntimePermission(String permissionGroup, String[] permissions) {
        super(permissionGroup);

        this.permissions = permissions;
    }

    @Override
    public boolean isGranted(Context context) {
        // Starts false, so an empty list is not granted. Any PERMISSION_GRANTED makes it true, but
        // any PERMISSION_DENIED_APP_OP returns false at once. Example: [granted, denied] gives
        // true; [granted, app-op denied] gives false.
        boolean granted = false;
        for (String permission : permissions) {
            switch (PermissionChecker.checkSelfPermission(context, permission)) {
                case PermissionChecker.PERMISSION_GRANTED: granted = true; break;
                case PermissionChecker.PERMISSION_DENIED_APP_OP: return false;
            }
        }
        return granted;
    }

    @Override
    public String toString() {
        return "RuntimePermission{" +
                "mName='" + name + '\'' +
                ", mPermissions=" + Arrays.toString(permissions) +
                '}';
    }
}
