package com.brivirel.myclockfree.events;

/**
 * The selected sleep-timer tracks changed.
 */
public class TracksUpdatedHolder {
}
