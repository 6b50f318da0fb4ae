/*
 * Tracks whether the app's user session is running and tells SessionObservers and Rx subscribers,
 * based on activity lifecycle callbacks and on screen-off and unlock broadcasts. init registers
 * the lifecycle callbacks and subscribes to screen events. Resumes and unlocks ask changeState for
 * a started session, while the last stop or a screen-off ask for may-stop. changeState is the one
 * state machine: a may-stop schedules a handler message that stops the session after
 * finishSessionTimeout, and a start that arrives before it fires is reported as a merge instead.
 * dispatchSessionState then notifies observers, starts or stops SessionService and emits the
 * state.
 */
package com.brivirel.sessiontracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections4.map.ListOrderedMap;

public class SessionTracker implements Application.ActivityLifecycleCallbacks, Handler.Callback {

    /**
     * Read once into a local in getInstance; volatile makes the double-checked locking publish a
     * fully built instance.
     */
    private static volatile SessionTracker instance;

    private static final String TAG = "SessionTracker";

    private static final int MESSAGE_STOP_SESSION = 0x7B;
    private static final int MESSAGE_DISPOSE_SCREEN_STATE_OBSERVABLE = 0XDF;

    // session states
    private static final int SESSION_STARTED = 101;
    /**
     * SESSION_MERGED is never kept as a resting state: it is set only while a restart during the
     * may-stop grace period is dispatched.
     */
    private static final int SESSION_MAY_STOP = 200;
    private static final int SESSION_MERGED = 201;
    private static final int SESSION_STOPPED = 202;

    // activity lifecycle events
    private static final int ACTIVITY_CREATED = 100;
    private static final int ACTIVITY_STARTED = 101;
    private static final int ACTIVITY_RESUMED = 102;
    private static final int ACTIVITY_PAUSED = 200;
    private static final int ACTIVITY_STOPPED = 201;
    private static final int ACTIVITY_DESTROYED = 202;

    /**
     * Grace period in milliseconds between a may-stop and the queued stop; a new value applies to
     * the next may-stop, not to a message already queued.
     */
    private long finishSessionTimeout = 2000;

    /**
     * Copy-on-write, so observers added or removed while a dispatch loops over the list do not
     * disturb that loop.
     */
    private List<SessionObserver> sessionObservers = new CopyOnWriteArrayList<>();

    private PublishSubject<Pair<Integer, Activity>> activitySubject = PublishSubject.create();
    private PublishSubject<Integer> stateSubject;
    private Disposable screenStateDisposable;
    private boolean ignoreKeyguard = false;
    private Observable<Intent> screenStateObservable;
    private int currentState = SESSION_STOPPED;
    /**
     * True from a started state until a stop; it gates may-stop requests and merges in
     * changeState.
     */
    private boolean sessionUp = false;

    /**
     * Built with this as callback, so delayed stop and dispose messages come back to handleMessage
     * on the looper of the thread that first called getInstance.
     */
    private Handler handler = new Handler(this);

    private WeakReference<Context> appContextRef = new WeakReference<>(null);
    private KeyguardManager keyguardManager;

    /**
     * Live activities keyed by hashCode in insertion order; getForegroundActivity scans it from
     * the end.
     */
    ListOrderedMap<Integer, WeakReference<Activity>> activityRefs;
    /**
     * Counts of started and resumed activities; both are clamped at zero in onActivityStopped and
     * onActivityPaused.
     */
    int startedActivitiesCount;

    int resumedActivitiesCount;
    private WeakReference<Activity> resumedActivityRef;
    private PowerManager powerManager;


    private boolean initialized;


    private boolean activityOnScreen;

    /**
     * Set from the last stopped activity's isChangingConfigurations, so a rotation does not end
     * the session; cleared by the next start.
     */
    private boolean activityChangingConfiguration;

    private SessionTracker() {
        activityRefs = new ListOrderedMap<>();
        stateSubject = PublishSubject.create();
    }

    /**
     * Requests a move to state and resolves it against currentState. A request equal to the
     * current state, a start while the screen is off or locked, and a may-stop with no session up
     * are all dropped. From STARTED a stop request first dispatches MAY_STOP, then STOPPED. From
     * MAY_STOP a start cancels the pending stop, dispatches MERGED and returns to STARTED without
     * a started dispatch.
     */
    @SuppressLint("SwitchIntDef")
    final synchronized void changeState(int state) {
        if (currentState != state) {
            
            if (state == SESSION_STARTED) {
                if (!isScreenActive()) {
                    return;
                }
            }

            if (state == SESSION_MAY_STOP && !sessionUp) {
                return;
            }
            
            switch (currentState) {
                case SESSION_STARTED:
                    if (state == SESSION_STOPPED) {
                        currentState = SESSION_MAY_STOP;
                        dispatchSessionState();
                    }

                    break;
                case SESSION_MAY_STOP:
                    if (state == SESSION_STARTED && sessionUp) {
                        cancelMessage(MESSAGE_STOP_SESSION);
                        currentState = SESSION_MERGED;
                        dispatchSessionState();
                        currentState = SESSION_STARTED;
                        return;
                    }

                    break;
                case SESSION_STOPPED:
                    if (state == SESSION_MAY_STOP) {
                        return;
                    }

                    break;
            }

            // Example with a 2000 ms timeout: the last activity stops, the state becomes MAY_STOP
            // and a stop message is queued; if an activity resumes within 2000 ms the merge branch
            // above runs, otherwise handleMessage moves the state to STOPPED.
            currentState = state;
            switch (currentState) {
                case SESSION_STARTED:
                    sessionUp = true;
                    break;
                case SESSION_MAY_STOP:
                    scheduleMessage(MESSAGE_STOP_SESSION, finishSessionTimeout);
                    break;
                case SESSION_STOPPED:
                    sessionUp = false;
                    break;
            }

            dispatchSessionState();
        }
    }

    /**
     * Removing first keeps at most one pending message per code, so rescheduling restarts the
     * delay.
     */
    private void scheduleMessage(int what, long delay) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    private void notifyActivityState(Activity activity, @ActivityState int state) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            String activityName = activity.getClass().getSimpleName();
            switch (state) {
                case ACTIVITY_CREATED:
                    Log.i(TAG, "[ActivityState] Created : " + activityName);
                    break;
                case ACTIVITY_STARTED:
                    Log.i(TAG, "[ActivityState] Started : " + activityName);
                    break;
                case ACTIVITY_RESUMED:
                    Log.i(TAG, "[ActivityState] Resumed : " + activityName);
                    break;
                case ACTIVITY_PAUSED:
                    Log.i(TAG, "[ActivityState] Paused : " + activityName);
                    break;
                case ACTIVITY_STOPPED:
                    Log.i(TAG, "[ActivityState] Stopped : " + activityName);
                    break;
                case ACTIVITY_DESTROYED:
                    Log.i(TAG, "[ActivityState] Destroyed : " + activityName);
                    break;
            }
        }

        // Pairs are built only while someone subscribes to asActivityObservable.
        if (activitySubject.hasObservers())
            activitySubject.onNext(new Pair<>(state, activity));
    }

    /**
     * Notifies observers with the foreground activity, which can be null, and emits currentState
     * on asObservable for every state, MAY_STOP and MERGED included. STARTED also starts
     * SessionService and STOPPED stops it, both with the application context stored by init.
     */
    private synchronized void dispatchSessionState() {
        String message = null;
        if (Log.isLoggable(TAG, Log.INFO)) {
            switch (currentState) {
                case SESSION_STARTED:
                    message = "[Session] started";
                    break;
                case SESSION_MAY_STOP:
                    message = "[Session] may_stop";
                    break;
                case SESSION_MERGED:
                    message = "[Session] merged";
                    break;
                case SESSION_STOPPED:
                    message = "[Session] stopped";
                    break;
            }
            if (message != null)
                Log.i(TAG, message);
        }

        Activity activity = getForegroundActivity();

        switch (currentState) {
            case SESSION_STARTED:
                SessionService.startService(appContextRef.get());

                for (SessionObserver observer : sessionObservers) {
                    if (Log.isLoggable(TAG, Log.DEBUG))
                        Log.d(TAG, "Notifying " + observer + " about session start");
                    observer.onSessionStart(activity);
                }
                break;
            case SESSION_MAY_STOP:
                for (SessionObserver observer : sessionObservers) {
                    if (Log.isLoggable(TAG, Log.DEBUG))
                        Log.d(TAG, "Notifying " + observer + " about session is going to stop");
                    observer.onSessionMayStop(activity);
                }
                break;
            case SESSION_MERGED:
                for (SessionObserver observer : sessionObservers) {
                    if (Log.isLoggable(TAG, Log.DEBUG))
                        Log.d(TAG, "Notifying " + observer + " about session merge");
                    observer.onSessionMerged(activity);
                }
                break;
            case SESSION_STOPPED:
                SessionService.stopService(appContextRef.get());

                for (SessionObserver observer : sessionObservers) {
                    if (Log.isLoggable(TAG, Log.DEBUG))
                        Log.d(TAG, "Notifying " + observer + " about session stop");
                    observer.onSessionStop();
                }
                break;
        }

        stateSubject.onNext(currentState);
    }

    private void cancelMessage(int what) {
        handler.removeMessages(what);
    }

    /**
     * Needs init to have set powerManager and keyguardManager. Uses isInteractive from API 20 on
     * and isScreenOn before it; unless ignoreKeyguard is set, a screen that is on but locked also
     * counts as inactive.
     */
    final boolean isScreenActive() {
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = powerManager.isInteractive();
        else
            isScreenOn = powerManager.isScreenOn();

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "[Screen] Is interactive: " + isScreenOn);
        }

        if (ignoreKeyguard)
            return isScreenOn;

        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "[Screen] Is locked: " + isLocked);
        }

        return isScreenOn && !isLocked;
    }

    public static SessionTracker getInstance() {
        SessionTracker instance = SessionTracker.instance;
        if (instance == null) {
            synchronized (SessionTracker.class) {
                instance = SessionTracker.instance;
                if (instance == null) {
                    SessionTracker.instance = instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Ends the session now instead of after the timeout; from STARTED, observers still see
     * MAY_STOP before STOPPED.
     */
    void finishSession() {
        cancelMessage(MESSAGE_STOP_SESSION);
        changeState(SESSION_STOPPED);
    }

    public Observable<Pair<Integer, Activity>> asActivityObservable() {
        return activitySubject;
    }

    public Observable<Integer> asObservable() {
        return stateSubject;
    }

    public int getCurrentState() {
        return currentState;
    }


    public long getFinishSessionTimeout() {
        return finishSessionTimeout;
    }

    /**
     * Walks back from the most recently inserted entry, skipping references already cleared;
     * returns null when none is left.
     */
    public Activity getForegroundActivity() {
        Activity foregroundActivity = null;
        WeakReference<Activity> activityRef;
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            activityRef = activityRefs.getValue(i);
            foregroundActivity = activityRef.get();
            if (foregroundActivity != null) {
                break;
            }
        }
        return foregroundActivity;
    }

    public Activity getResumedActivity() {
        return resumedActivityRef != null ? resumedActivityRef.get() : null;
    }

    public int getStartedActivitiesCount() {
        return startedActivitiesCount;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_STOP_SESSION:
                changeState(SESSION_STOPPED);
                break;
            // Sent five seconds after the last activity is destroyed, unless a newly created
            // activity cancels it first.
            case MESSAGE_DISPOSE_SCREEN_STATE_OBSERVABLE:
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, "Dispose screen state observable");
                if (screenStateDisposable != null) {
                    screenStateDisposable.dispose();
                    screenStateDisposable = null;
                }
                break;
        }
        return false;
    }

    /**
     * A second call only logs and returns. Holds the Application weakly, registers this as its
     * lifecycle callback and subscribes to screen broadcasts once.
     */
    public synchronized void init(Application app) {

        if (initialized) {
            if (Log.isLoggable(TAG, Log.INFO))
                Log.i(TAG, "Already initialized");
            return;
        }

        appContextRef = new WeakReference<Context>(app);

        app.registerActivityLifecycleCallbacks(this);

        keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        IntentFilter screenOnOffFilter = new IntentFilter();
        screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnOffFilter.addAction(Intent.ACTION_USER_PRESENT);

        // Each subscription creates a fresh receiver through BroadcastIntentSource. Broadcasts are
        // ignored while no activity is started; a screen-off that leaves the screen inactive
        // requests MAY_STOP, and an unlock while an activity is resumed requests STARTED.
        screenStateObservable = BroadcastIntentSource.create(app, screenOnOffFilter)
                .filter(intent -> startedActivitiesCount > 0)
                .doOnNext(intent -> {
                    String intentAction = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(intentAction) && !isScreenActive()) {
                        if (Log.isLoggable(TAG, Log.DEBUG))
                            Log.d(TAG, "received ACTION_SCREEN_OFF");
                        changeState(SESSION_MAY_STOP);
                    } else if (Intent.ACTION_USER_PRESENT.equals(intentAction) && resumedActivitiesCount > 0) {
                        if (Log.isLoggable(TAG, Log.DEBUG))
                            Log.d(TAG, "received ACTION_USER_PRESENT");
                        changeState(SESSION_STARTED);
                    }
                });

        // Subscribed without a consumer because the work happens in doOnNext; the Disposable is
        // kept so handleMessage and onActivityCreated can stop and restart it.
        screenStateDisposable = screenStateObservable.subscribe();

        initialized = true;
    }

    public boolean isActivityChangingConfiguration() {
        return activityChangingConfiguration;
    }

    public boolean isActivityOnScreen() {
        return activityOnScreen;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSessionUp() {
        return sessionUp;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Keyed by hashCode, so onActivityDestroyed and onActivityResumed find the entry by the
        // same key.
        activityRefs.put(activity.hashCode(), new WeakReference<>(activity));
        // When the map goes from empty to one entry, a pending dispose is cancelled, and if the
        // dispose already ran, the screen observable is subscribed again.
        if (activityRefs.size() == 1) {
            // first activity created
            cancelMessage(MESSAGE_DISPOSE_SCREEN_STATE_OBSERVABLE);
            if (screenStateDisposable == null) {
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, "Instantiate screen state observable");
                screenStateDisposable = screenStateObservable.subscribe();
            }
        }

        notifyActivityState(activity, ACTIVITY_CREATED);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityRefs.remove(Integer.valueOf(activity.hashCode()));
        // The delay lets a quickly recreated activity cancel the dispose and keep the existing
        // receiver.
        if (activityRefs.size() == 0) {
            scheduleMessage(MESSAGE_DISPOSE_SCREEN_STATE_OBSERVABLE, 5000L);
        }
        notifyActivityState(activity, ACTIVITY_DESTROYED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivitiesCount--;
        if (resumedActivitiesCount < 0)
            resumedActivitiesCount = 0;

        // Cleared on any pause, so getResumedActivity is null between a pause and the next resume.
        resumedActivityRef = null;
        notifyActivityState(activity, ACTIVITY_PAUSED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivitiesCount++;
        // Null if the activity was not recorded by onActivityCreated.
        resumedActivityRef = activityRefs.get(Integer.valueOf(activity.hashCode()));
        // Every resume requests a start; changeState turns it into a merge during the grace period
        // and drops it while the screen is inactive.
        changeState(SESSION_STARTED);
        notifyActivityState(activity, ACTIVITY_RESUMED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivitiesCount++;

        // activityOnScreen becomes true only on a first start that is not the recreation after a
        // configuration change.
        if (startedActivitiesCount == 1 && !activityChangingConfiguration)
            activityOnScreen = true;

        notifyActivityState(activity, ACTIVITY_STARTED);
        // Reset by any start, so the flag set in onActivityStopped affects at most the next start.
        activityChangingConfiguration = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivitiesCount--;
        if (startedActivitiesCount < 0)
            startedActivitiesCount = 0;

        // Example: rotating the only activity stops it with the count at 0 but
        // isChangingConfigurations true, so no may-stop is requested and activityOnScreen stays
        // true.
        activityChangingConfiguration = activity.isChangingConfigurations();

        if (startedActivitiesCount == 0 && !activityChangingConfiguration) {
            activityOnScreen = false;
            changeState(SESSION_MAY_STOP);
        }
        notifyActivityState(activity, ACTIVITY_STOPPED);
    }

    public void registerSessionObserver(SessionObserver listener) {
        sessionObservers.add(listener);
    }

    public void setFinishSessionTimeout(long timeout) {
        if (Log.isLoggable(TAG, Log.INFO))
            Log.i(TAG, "[Session] timeout set: " + timeout + "ms");
        this.finishSessionTimeout = timeout;
    }

    /**
     * Takes effect on the next isScreenActive call, which covers start requests and screen-off
     * broadcasts.
     */
    public void setIgnoreKeyguard(boolean ignoreKeyguard) {
        this.ignoreKeyguard = ignoreKeyguard;
    }

    public void unregisterSessionStartobserver(SessionObserver observer) {
        sessionObservers.remove(observer);
    }
}
