package com.brivirel.sessiontracker;

import android.app.Activity;

/**
 * Callbacks of SessionTracker's session states. The activity is the foreground one, and may be
 * null.
 */
public interface SessionObserver {

    void onSessionStart(Activity activity);

    void onSessionMayStop(Activity activity);

    void onSessionMerged(Activity activity);

    void onSessionStop();
}
