/*
 * Base for tracked permissions, identified by name. Subclasses decide isGranted, and isAutoGranted
 * supplies the state assumed before any state has been stored.
 */
package com.brivirel.android.event.permission;

import android.content.Context;

abstract class Permission {

    final String name;

    Permission(String name) {
        this.name = name;
    }

    /**
     * Used by PermissionTracker as the default stored state, so a never-seen permission counts as
     * changed only when its current grant differs from this.
     */
    public boolean isAutoGranted() {
        return false;
    }

    abstract boolean isGranted(Context context);

    String getName() {
        return name;
    }

    /**
     * Equal only for the same concrete class with the same name, matching hashCode, so distinct
     * sets and maps hold one object per name and class.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        Permission that = (Permission) other;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Permission{" +
                "mName='" + name + '\'' +
                '}';
    }
}
