package com.brivirel.myclockfree.events;

/**
 * An alarm started ringing (AlarmService).
 */
public class AlarmStartedEvent {
}
