package com.brivirel.myclockfree.events;

/**
 * A runtime permission request ended, granted or not.
 */
public class PermissionsChangedEvent {
}
