/*
 * Forwards each event to FirebaseAnalytics. Spaces in the event name and in each parameter key
 * become underscores, and events without data are logged with no parameters.
 */
package com.brivirel.android.event;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseListener implements EventListener {

    private FirebaseAnalytics analytics;

    FirebaseListener(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Example: "Orientation Used" becomes "Orientation_Used", and "Permission Camera" becomes
     * "Permission_Camera"; null stays null.
     */
    private static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace(" ", "_");
    }

    @Override
    public void onEvent(AppEvent event) {
        if (!event.hasData()) {
            analytics.logEvent(sanitizeName(event.getName()), null);
        } else {
            Bundle firebaseBundle = new Bundle();
            for (String key : event.getData().keySet()) {
                // Values are read with getString, so a non-String value would arrive as null.
                firebaseBundle.putString(sanitizeName(key), event.getData().getString(key));
            }
            analytics.logEvent(sanitizeName(event.getName()), firebaseBundle);
        }
    }
}
