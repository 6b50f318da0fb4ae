/*
 * A process-wide singleton that ties MessageSession lifetimes to SessionTracker events. After
 * start subscribes, tracker event 101 creates and begins a session and event 202 ends it, while
 * activity event 102 asks the live session to restore its creative. The manager listens to every
 * session it begins and relays each state change to its listeners. restart swaps a running session
 * for a new one that keeps the opt-out flag.
 */
package com.brivirel.am3.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brivirel.am3.AmState;
import com.brivirel.am3.AmStateListener;
import com.brivirel.am3.MessageListener;
import com.brivirel.am3.util.GlobalPrefs;
import com.brivirel.sessiontracker.SessionTracker;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Starts a message session when the session tracker begins a session and ends it when the tracker finishes it.
 */
public class SessionManager implements AmStateListener {

    /**
     * Created on the first getInstance call.
     */
    private static SessionManager instance;
    private MessageSession session;
    /**
     * onStateChanged skips forwarding while this is null.
     */
    private List<AmStateListener> listeners;
    private SessionTracker tracker;
    private Handler handler;
    private ApiConfig apiConfig;
    /**
     * Snapshot for the next session, used once and then cleared by startSession.
     */
    private MessageSession.SessionSnapshot pendingState;
    private boolean firstActivityStarted;
    private String apiKey;
    private MessageListener sdkConfig;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    private void startSession() {
        session = new MessageSession(pendingState);
        session.begin(apiConfig, this);
        // Cleared after begin, so a snapshot is applied to one session only.
        pendingState = null;
    }

    private void endSession() {
        session.end();
        session = null;
    }

    @Override
    public void onStateChanged(AmState state, AmState oldState) {
        if (listeners != null) {
            for (AmStateListener listener : listeners) {
                listener.onStateChanged(state, oldState);
            }
        }
    }

    public void start(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
        this.tracker = SessionTracker.getInstance();
        // Notifies when session start/end.
        tracker.asObservable().doOnNext(new Consumer<Integer>() {
            @Override public void accept(Integer event) {
                switch (event) {
                    case 101:
                        startSession();
                        // Set session timeout equals to server `interval`.
                        tracker.setFinishSessionTimeout(GlobalPrefs.getInterval());
                        break;
                    case 202:
                        endSession();
                        break;
                }
            }
        }).subscribe();
        // Watch activity lifecycle events.
        tracker.asActivityObservable().doOnNext(new Consumer<Pair<Integer, Activity>>() {
            @Override public void accept(Pair<Integer, Activity> pair) {
                switch (pair.first) {
                    case 101:
                        // Set only when exactly one activity has started and it is not a
                        // configuration change.
                        if (tracker.getStartedActivitiesCount() == 1 && !tracker.isActivityChangingConfiguration()) {
                            firstActivityStarted = true;
                        }
                        break;
                    case 102:
                        // Restore message that was hidden when user exit the app
                        if (session != null) {
                            session.restoreCreative();
                        }
                        break;
                    case 200:
                    case 201:
                        firstActivityStarted = false;
                        break;
                }
            }
        }).subscribe();
    }

    public void setApiKey(String key, MessageListener sdkConfig) {
        this.apiKey = key;
        this.sdkConfig = sdkConfig;
    }

    public MessageSession getSession() {
        return session;
    }

    public void restart(ApiConfig apiConfig) {
        // Clearing the flag makes the next begin send the app-start event again.
        StatsSender.initialized = false;
        // With no running session, only the config is stored, for the next tracker-driven start.
        if (session == null) {
            this.apiConfig = apiConfig;
        } else {
            // Built before end so it copies messagesEnabled; end then answers the old session's
            // queued requests and closes any open message.
            MessageSession newSession = new MessageSession(session);
            session.end();
            session = newSession;
            this.apiConfig = apiConfig;
            session.begin(apiConfig, this);
        }
    }

    public String getApiKey() {
        return apiKey;
    }

    public MessageListener getSdkConfig() {
        return sdkConfig;
    }

}
