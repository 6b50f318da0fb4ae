package com.brivirel.myclockfree.events;

/**
 * An alarm was changed.
 */
public class AlarmChangedEvent {
}
