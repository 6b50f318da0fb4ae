// Stand-in for the Crashlytics Answers SDK: custom events go to the device log.
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.getName());
    }
}
