package com.brivirel.myclockfree.events;

/**
 * The timer or sleep timer service has been bound.
 */
public class ServiceConnectedEvent {
}
