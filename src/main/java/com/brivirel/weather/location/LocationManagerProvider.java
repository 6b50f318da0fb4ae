/*
 * Wraps LocationHelper for the system's LocationManager. getLocation takes a last known fix no
 * older than RECENT_MILLIS, and requestLocation waits for a new fix. start and stop do nothing.
 */
package com.brivirel.weather.location;

import android.content.Context;
import android.location.Location;

import com.brivirel.location.LocationHelper;
import com.brivirel.weather.time.TimeAlarms;

import org.json.JSONException;

/**
 * Positions from the system's LocationManager: the last known fixes, or a new GPS fix.
 */
public class LocationManagerProvider implements LocationProvider {
	/**
	 * Three of TimeAlarms.hourMillis. It is the age limit for getLocation and is also passed to
	 * the helper's request.
	 */
	private static final long RECENT_MILLIS = 3 * TimeAlarms.hourMillis;

	private final LocationHelper helper;

	public LocationManagerProvider(Context context) {
		helper = new LocationHelper(context);
	}

	@Override
	public Location getLocation() {
		return getRecentLocation(RECENT_MILLIS);
	}

	@Override
	public Location getRecentLocation(long fetchIntervalMillis) {
		return helper.getFreshLastKnownLocation(fetchIntervalMillis);
	}

	@Override
	public Location requestLocation(long timeoutMillis) {
		try {
			return helper.getLocation(timeoutMillis, false, RECENT_MILLIS);
		} catch (JSONException e) {
			// A JSONException from the helper becomes null, the interface's answer for no
			// position.
			return null;
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
