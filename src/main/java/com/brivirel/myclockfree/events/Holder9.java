package com.brivirel.myclockfree.events;

/**
 * Asks the widget service for a full redraw after the alarm schedule changed.
 */
public class Holder9 {
}
