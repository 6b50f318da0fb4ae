// Stand-in for the ads library's debug log: lines go to the device log.
package com.brivirel.ads.advertiser.core;

import android.util.Log;

public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
