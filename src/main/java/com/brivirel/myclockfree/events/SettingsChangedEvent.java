package com.brivirel.myclockfree.events;

/**
 * A setting was changed.
 */
public class SettingsChangedEvent {
}
