package com.brivirel.myclockfree.events;

/**
 * Lets a subscriber register on the EventBus before it has other events.
 */
public class MainThreadEvent {
}
