package com.brivirel.myclockfree.events;

/**
 * The weather was refreshed.
 */
public class WeatherUpdatedEvent {
}
