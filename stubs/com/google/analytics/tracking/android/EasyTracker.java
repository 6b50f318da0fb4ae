/*
 * Stand-in for Google Analytics v2's EasyTracker: the activity start/stop tracking and the campaign
 * of the launch. Nothing is sent anywhere; the tracker keeps what it is given.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private Context context;
    private int activitiesStarted;

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void activityStart(Activity activity) {
        activitiesStarted++;
    }

    public void activityStop(Activity activity) {
        activitiesStarted--;
    }
}
