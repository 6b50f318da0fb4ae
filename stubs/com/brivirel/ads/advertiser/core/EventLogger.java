// Stand-in for the ads library's event log (ad loading times and failures): events go to the
// device log, there being no analytics server here.
package com.brivirel.ads.advertiser.core;

import android.util.Log;

import java.util.Map;

public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i("Advertiser", event + " " + params);
    }
}
