/*
 * Logs an "Orientation Used" event once the device has held one orientation for 30 seconds of a
 * session. It follows SessionTracker states: on 101 or 201 it records the current orientation,
 * starts the delay and listens for configuration-change broadcasts; on 200 it stops listening and
 * cancels the delay. Each change of orientation restarts the 30-second wait. A manifest meta-data
 * flag can disable the tracker, in which case only currentEvent works.
 */
package com.brivirel.android.event.orientation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brivirel.android.broadcast.ReceiverObservable;
import com.brivirel.android.event.AppEvent;
import com.brivirel.android.event.EventLogger;
import com.brivirel.sessiontracker.SessionTracker;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class OrientationTracker {

    private Context context;

    private EventLogger logger;
    private DelayedTask delayedTask;

    private Observable<Intent> orientationChanges;

    /**
     * Starts undefined, so the first checkOrientation always sees a change and records the real
     * value.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private Disposable subscription;

    public OrientationTracker(Context context, EventLogger logger) {
        this.context = context;
        this.logger = logger;

        if (!isEnabled(context))
            return;

        // The lambda reads the field when it fires, so the event reports the orientation current
        // at that moment, not at scheduling. Example: session start in portrait at t=0, rotation
        // at t=10s, logs Landscape at t=40s.
        delayedTask = new DelayedTask(() -> new OrientationEvent(orientation).register(logger));
        orientationChanges = ReceiverObservable.create(context, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        SessionTracker.getInstance().asObservable().subscribe(state -> {
            switch (state) {
                case 101:
                case 201:
                    checkOrientation();
                    delayedTask.restart();
                    // Configuration broadcasts also fire for changes other than rotation;
                    // checkOrientation ignores those, because the orientation value is unchanged.
                    subscription = orientationChanges.subscribe(intent -> {
                        checkOrientation();
                    });
                    break;
                case 200:
                    if (subscription != null)
                        subscription.dispose();
                    delayedTask.cancel();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Reads the boolean meta-data entry, defaulting to true; any failure, including missing
     * meta-data, also leaves tracking on.
     */
    private boolean isEnabled(Context context) {
        boolean enabled = true;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            enabled = metaData.getBoolean("com.brivirel.android.OrientationTracker", true);
        } catch (Error | Exception ignored) {
        }
        return enabled;
    }

    private int currentOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    private void checkOrientation() {
        int current = currentOrientation();
        if (orientation != current) {
            delayedTask.restart();
            orientation = current;
        }
    }

    public AppEvent currentEvent() {
        return new OrientationEvent(currentOrientation());
    }
}
