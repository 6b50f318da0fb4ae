/*
 * Forwards events to FlurryAgent: by name alone when there is no data, otherwise with the bundle
 * copied into a String map.
 */
package com.brivirel.android.event;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/*
 * Events posted while no Flurry session is active are queued
 * and logged once a Flurry session is active.
 */
class FlurryListener implements EventListener {

    private static final int PENDING_EVENT_LIMIT = 10;

    /**
     * Holds at most ten events; offer returns false for any further event, which is dropped, so
     * the earliest ten are kept.
     */
    private ArrayBlockingQueue<AppEvent> pendingEvents = new ArrayBlockingQueue<>(PENDING_EVENT_LIMIT);

    private void logFlurry(AppEvent event) {
        if (!event.hasData()) {
            FlurryAgent.logEvent(event.getName());
        } else {
            Bundle data = event.getData();
            Map<String, String> map = new HashMap<>();
            assert data != null;
            for (String key : data.keySet()) {
                map.put(key, data.getString(key));
            }
            FlurryAgent.logEvent(event.getName(), map);
        }
    }

    @Override
    public void onEvent(AppEvent event) {
        if (!FlurryAgent.isSessionActive()) {
            pendingEvents.offer(event);
            return;
        }

        // Queued events go out only when a later event arrives during an active session, in
        // arrival order and before that event. Example: three events while inactive, then a fourth
        // while active, logs 1, 2, 3, 4.
        if (pendingEvents.size() != 0) {
            AppEvent pendingEvent;
            while ((pendingEvent = pendingEvents.poll()) != null) {
                logFlurry(pendingEvent);
            }
        }
        logFlurry(event);
    }
}
