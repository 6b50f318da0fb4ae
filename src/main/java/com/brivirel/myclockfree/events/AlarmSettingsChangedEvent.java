package com.brivirel.myclockfree.events;

/**
 * The settings of an alarm were changed.
 */
public class AlarmSettingsChangedEvent {
}
