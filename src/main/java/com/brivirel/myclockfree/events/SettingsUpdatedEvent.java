package com.brivirel.myclockfree.events;

/**
 * The remote settings have been loaded.
 */
public class SettingsUpdatedEvent {
}
