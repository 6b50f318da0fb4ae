/*
 * Relays session lifecycle callbacks from the SessionTracker library to Analytics, AbTestData and
 * any app-level SessionListener. getInstance hands out one lazily created shared object. start
 * must be called first: it registers that object with SessionTracker and sets the sessionActive
 * flag from AppUtils.isFirstRun. On a session start, analytics and A/B data are updated before
 * listeners hear about it. On a stop, the flag is cleared before listeners are notified. On a
 * may-stop, listeners are told first and the analytics session is ended afterwards.
 */
package com.brivirel.myclockfree.service;

import android.app.Activity;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.data.AbTestData;
import com.brivirel.myclockfree.ui.GuideScreen;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.sessiontracker.SessionObserver;
import com.brivirel.sessiontracker.SessionTracker;

import java.util.HashSet;
import java.util.Set;

public class AppSessionTracker implements SessionObserver {
    /**
     * Starts true, but start overwrites it with the first-run result. After that only
     * onSessionStop changes it, and only to false, so once cleared it stays false until start runs
     * again.
     */
    private boolean sessionActive = true;
    /**
     * In a HashSet, adding the same listener twice keeps one entry, and the notification order is
     * unspecified. A listener must not add or remove observers while being notified, because the
     * for-each loops would then fail with ConcurrentModificationException.
     */
    private Set<SessionListener> observers = new HashSet<>();

    private void log(String message){
        AppLog.logDebug("AppSessionTracker",message);
    }

    /**
     * Volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * constructed object.
     */
    private static volatile AppSessionTracker instance;

    public static AppSessionTracker getInstance() {
        // The volatile field is read once into a local, so the common already-created path costs
        // one volatile read.
        AppSessionTracker localInstance = instance;
        if (localInstance == null) {
            synchronized (AppSessionTracker.class) {
                // Read again under the lock because another thread may have created the instance
                // between the first check and acquiring the lock.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppSessionTracker();
                }
            }
        }
        return localInstance;
    }

    public void start(ClockApplication app) {
        SessionTracker.getInstance().registerSessionObserver(this);
        // The flag is true only when AppUtils.isFirstRun reports true, and in that case
        // GuideScreen is also marked for its first-session behaviour.
        sessionActive = AppUtils.isFirstRun(app);
        if (sessionActive) {
            GuideScreen.setFirstSession();
        }
    }

    public void addObserver(SessionListener listener) {
        observers.add(listener);
    }
    public void removeObserver(SessionListener listener) {
        observers.remove(listener);
    }

    public boolean isSessionActive() {
        return sessionActive;
    }


    @Override
    public void onSessionMayStop(Activity activity) {
        // Listeners run before Analytics.endSession, so they still act inside the analytics
        // session.
        for (SessionListener listener : observers) {
            listener.onSessionMayStop(activity);
        }
        Analytics.endSession(activity);
    }

    @Override
    public void onSessionMerged(Activity activity) {
    }

    @Override
    public void onSessionStart(Activity activity) {
        Analytics.startSession(activity);

        log("Session is starting");

        // A/B test data learns of the new session before any listener, so listeners already see
        // its session-start state.
        AbTestData.getInstance().onSessionStart();

        for (SessionListener listener : observers){
            log("Notifying " + listener + " about session start");
            listener.onSessionStart(activity);
        }
    }

    @Override
    public void onSessionStop() {
        log("Session is finishing");
        // Cleared before the loop, so a listener that calls isSessionActive during onSessionStop
        // already gets false.
        sessionActive = false;

        for (SessionListener listener : observers){
            log("Notifying " + listener + " about session stop");
            listener.onSessionStop();
        }
    }

    /**
     * Callbacks forwarded one-to-one from the SessionObserver methods of the same names;
     * onSessionMerged has no counterpart and is not forwarded.
     */
    public interface SessionListener {
        void onSessionStart(Activity activity);
        void onSessionStop();
        void onSessionMayStop(Activity activity);
    }


}
