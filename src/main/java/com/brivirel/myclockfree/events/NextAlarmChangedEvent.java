package com.brivirel.myclockfree.events;

/**
 * The next alarm changed.
 */
public class NextAlarmChangedEvent {
}
