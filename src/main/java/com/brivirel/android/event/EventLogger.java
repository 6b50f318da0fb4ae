package com.brivirel.android.event;

import android.content.Context;

import java.util.Set;

public final class EventLogger {
    private Set<EventListener> listeners;

    /**
     * API to post or log information about AppEvent in 3rd party SDKs
     *
     * @param context used as a context to instantiate some Listeners
     */
    public EventLogger(Context context) {
        listeners = ListenerFactory.createListeners(context);
    }

    /**
     * Synchronized, so each listener handles one event at a time even when events are logged from
     * several threads.
     */
    private synchronized void dispatch(AppEvent event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * Package-private; callers go through AppEvent.register.
     */
    void log(AppEvent event) {
        dispatch(event);
    }
}
