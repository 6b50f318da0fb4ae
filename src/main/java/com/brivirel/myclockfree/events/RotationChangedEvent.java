package com.brivirel.myclockfree.events;

/**
 * The screen rotation setting changed.
 */
public class RotationChangedEvent {
}
