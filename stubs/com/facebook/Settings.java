/*
 * Stand-in for the Facebook SDK 3.x Settings: the install ping of an app id. There is no Facebook
 * server here; like the SDK, it pings once per app id and remembers when, in the app's own
 * preferences.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {

    /** Preferences in which the time of each app id's install ping is kept. */
    public static final String PREFS = "com.facebook.sdk.install";

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = applicationId + "ping";
        if (!prefs.contains(key)) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }
}
