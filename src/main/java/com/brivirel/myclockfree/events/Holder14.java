package com.brivirel.myclockfree.events;

/**
 * Asks the widget service for a full redraw.
 */
public class Holder14 {
}
