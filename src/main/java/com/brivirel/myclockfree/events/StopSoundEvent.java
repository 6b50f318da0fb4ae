package com.brivirel.myclockfree.events;

/**
 * The countdown timer's sound should stop.
 */
public class StopSoundEvent {
}
