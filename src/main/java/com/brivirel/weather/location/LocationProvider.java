package com.brivirel.weather.location;

import android.location.Location;

/**
 * A source of the device's position.
 */
public interface LocationProvider {
	/**
	 * A recent position known without waiting, or null.
	 */
	Location getLocation();

	/**
	 * A known position no older than fetchIntervalMillis, or null.
	 */
	Location getRecentLocation(long fetchIntervalMillis);

	/**
	 * Waits up to timeoutMillis for a position; null when none is found.
	 */
	Location requestLocation(long timeoutMillis);

	void start();

	void stop();
}
