package com.brivirel.weather.remote;

/**
 * Posted on the EventBus when WeatherDataUpdateService starts and finishes its work.
 */
public enum WeatherDataUpdateStatus {
	RUNNING, FINISHED
}
