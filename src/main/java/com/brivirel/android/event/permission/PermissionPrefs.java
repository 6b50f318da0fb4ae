/*
 * Persists, in the "sdk_perm" preferences file, the last seen grant state of each permission under
 * "pg:" plus its name, and a change count under "pg:counter:" plus its name.
 */
package com.brivirel.android.event.permission;

import android.content.Context;
import android.content.SharedPreferences;

final class PermissionPrefs {
    private final SharedPreferences prefs;

    PermissionPrefs(Context context) {
        prefs = context.getSharedPreferences("sdk_perm", 0);
    }

    private int getCounter(String name) {
        return prefs.getInt("pg:counter:" + name, 0);
    }

    /**
     * Returns the new count, so the first call for a name gives 1. apply writes asynchronously,
     * but later reads in the process see the value at once.
     */
    int incrementCounter(String name) {
        int counter = getCounter(name);
        prefs.edit()
                .putInt("pg:counter:" + name, ++counter)
                .apply();

        return counter;
    }

    boolean getState(String name, boolean def) {
        return prefs.getBoolean("pg:" + name, def);
    }

    void setState(String name, boolean value) {
        prefs.edit().putBoolean("pg:" + name, value).apply();
    }
}
