package com.brivirel.myclockfree.events;

/**
 * The sleep timer's active state changed.
 */
public class ActiveStateChangedHolder {
}
