package com.brivirel.myclockfree.events;

/**
 * A ringing alarm stopped (AlarmService).
 */
public class AlarmStoppedEvent {
}
