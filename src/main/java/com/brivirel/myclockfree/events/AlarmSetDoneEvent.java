package com.brivirel.myclockfree.events;

/**
 * Setting an alarm is done, so the main screen can show its controls again.
 */
public class AlarmSetDoneEvent {
}
