package com.brivirel.myclockfree.events;

/**
 * The daydream started (true) or stopped (false).
 */
public class DayDreamEvent {
    public final boolean active;

    public DayDreamEvent(final boolean active) {
        this.active = active;
    }
}
