// Stand-in for the Adjust attribution SDK: tracked events go to the device log.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "started in " + config.environment);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.getEventToken() + " " + event.getCallbackParameters());
    }
}
