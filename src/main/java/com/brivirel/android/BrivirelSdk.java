/*
 * Holds one process-wide instance that builds event logging and the trackers that feed it. Callers
 * must call init with the Application before getInstance, which throws a RuntimeException
 * otherwise. init uses double-checked locking, so later calls keep the first instance and ignore
 * their argument. The constructor builds the EventLogger first and passes it to the permission and
 * orientation trackers, then hands both trackers and the logger to the session tracker.
 */
package com.brivirel.android;

import android.app.Application;
import android.support.annotation.Keep;

import com.brivirel.android.event.EventLogger;
import com.brivirel.android.event.orientation.OrientationTracker;
import com.brivirel.android.event.permission.PermissionTracker;
import com.brivirel.android.event.session.SessionEventTracker;

@Keep
public final class BrivirelSdk {

    /**
     * volatile lets the unlocked check in init and the check in getInstance see a fully
     * constructed instance once another thread has assigned it.
     */
    private volatile static BrivirelSdk sInstance;

    private EventLogger mLogger;

    private PermissionTracker mPermissionTracker;
    private OrientationTracker mOrientationTracker;
    private SessionEventTracker mSessionTracker;

    private static void checkInitialized() {
        if (sInstance == null)
            throw new RuntimeException("Initialize first");
    }

    public static BrivirelSdk getInstance() {
        checkInitialized();
        return sInstance;
    }

    @Keep
    public static void init(Application application) {
        if (sInstance == null) {
            synchronized (BrivirelSdk.class) {
                // This second check inside the lock stops two threads that both passed the outer
                // check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new BrivirelSdk(application);
                }
            }
        }
    }

    private BrivirelSdk(Application application) {
        mLogger = new EventLogger(application);

        mPermissionTracker = new PermissionTracker(application, mLogger);
        mOrientationTracker = new OrientationTracker(application, mLogger);

        // This must follow the two tracker constructions, or it would receive null trackers.
        mSessionTracker = new SessionEventTracker(mLogger, mOrientationTracker, mPermissionTracker);
    }

    public EventLogger getAppEventsLogger() {
        return mLogger;
    }
}
