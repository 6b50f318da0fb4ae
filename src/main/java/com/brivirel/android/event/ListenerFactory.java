/*
 * Builds the three analytics listeners that each EventLogger dispatches to, as a read-only set.
 * Because it is a HashSet, dispatch order need not follow the order added.
 */
package com.brivirel.android.event;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class ListenerFactory {

    static Set<EventListener> createListeners(Context context) {
        Set<EventListener> listeners = new HashSet<>();

        listeners.add(new FlurryListener());
        listeners.add(new FacebookListener(context));
        listeners.add(new FirebaseListener(context));

        return Collections.unmodifiableSet(listeners);
    }

}
