/*
 * Receives each AppEvent that an EventLogger dispatches.
 */
package com.brivirel.android.event;

public interface EventListener {
    void onEvent(AppEvent event);
}
