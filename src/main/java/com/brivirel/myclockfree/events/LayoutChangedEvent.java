package com.brivirel.myclockfree.events;

/**
 * The screen layout changed.
 */
public class LayoutChangedEvent {
}
