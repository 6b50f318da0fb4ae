/*
 * Turns session-tracker state changes into a "Session Properties" analytics event built from
 * permission and orientation snapshots. The constructor does all the work by subscribing to the
 * shared SessionTracker stream. Each matching emission is handled on the computation scheduler.
 * The handler builds a fresh event, attaches child events and hands the result to the logger.
 */
package com.brivirel.android.event.session;

import com.brivirel.android.event.EventLogger;
import com.brivirel.android.event.orientation.OrientationTracker;
import com.brivirel.android.event.permission.PermissionTracker;
import com.brivirel.sessiontracker.SessionTracker;

import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class SessionEventTracker {

    public SessionEventTracker(final EventLogger eventLogger,
                               final OrientationTracker orientationTracker,
                               final PermissionTracker permissionTracker) {
        // Logs the session properties each time the tracker emits state 101
        SessionTracker.getInstance()
                .asObservable()
                .observeOn(Schedulers.computation())
                .filter((Predicate<Integer>) event -> event.intValue() == 101)
                .subscribe(event -> {
                    // A new event is built on each emission, so attachments from one session never
                    // carry into the next.
                    final SessionPropertiesEvent sessionEvent = new SessionPropertiesEvent();
                    // One permission snapshot is attached per permission name, here location and
                    // notifications.
                    sessionEvent.attach(permissionTracker.createSessionEvent("Location"));
                    sessionEvent.attach(permissionTracker.createSessionEvent("Notifications"));
                    sessionEvent.attach(orientationTracker.currentEvent());
                    // Registration comes last so the logger receives the event only after all
                    // three attachments are in place.
                    sessionEvent.register(eventLogger);
                });
    }
}
