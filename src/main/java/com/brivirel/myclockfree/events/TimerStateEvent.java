package com.brivirel.myclockfree.events;

/**
 * The countdown timer's state changed.
 */
public class TimerStateEvent {
}
