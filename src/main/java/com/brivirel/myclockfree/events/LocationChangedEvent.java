package com.brivirel.myclockfree.events;

/**
 * The weather location was changed.
 */
public class LocationChangedEvent {
}
