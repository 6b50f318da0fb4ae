package com.brivirel.myclockfree.events;

/**
 * The active page of the timers panel changed.
 */
public class Holder13 {
}
