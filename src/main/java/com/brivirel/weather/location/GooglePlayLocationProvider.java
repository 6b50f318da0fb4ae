package com.brivirel.weather.location;

import android.content.Context;
import android.location.Location;

/**
 * Fused positions of Google Play services. CompositeLocationProvider builds it only where
 * GeoIpSupport finds Play services, which this build doesn't have, so it knows no position.
 */
public class GooglePlayLocationProvider implements LocationProvider {
	public GooglePlayLocationProvider(Context context) {
	}

	@Override
	public Location getLocation() {
		return null;
	}

	@Override
	public Location getRecentLocation(long fetchIntervalMillis) {
		return null;
	}

	@Override
	public Location requestLocation(long timeoutMillis) {
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
