package com.brivirel.weather.remote;

/**
 * What asked for a weather update.
 */
public enum UpdateCategory {
	FORCE, MAIN_SCREEN
}
