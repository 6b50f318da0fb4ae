package com.brivirel.myclockfree.events;

/**
 * A widget's settings were saved.
 */
public class WidgetSettingsSavedEvent {
}
