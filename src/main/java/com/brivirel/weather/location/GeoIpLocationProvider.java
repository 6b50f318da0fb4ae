/*
 * Finds a rough position only when requestLocation is called. It tries each URL of
 * GeoIpSupport.geoIpUrls in order and returns the first answer that has latitude and longitude.
 * getLocation and getRecentLocation know nothing and return null, and start and stop do nothing.
 */
package com.brivirel.weather.location;

import android.location.Location;

import com.brivirel.weather.GeoIpSupport;
import com.brivirel.weather.config.AppLog;
import com.brivirel.weather.remote.ConnectionManager;

import org.json.JSONObject;

/**
 * The rough position of the device's network address, asked of the GeoIP services in turn.
 * Nothing is known without asking.
 */
public class GeoIpLocationProvider implements LocationProvider {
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
		for (String url : GeoIpSupport.geoIpUrls) {
			try {
				final JSONObject json = new JSONObject(ConnectionManager.getInstance().fetchBody(url));
				final Location location = new Location("GEOIP");
				location.setLatitude(json.getDouble("latitude"));
				location.setLongitude(json.getDouble("longitude"));
				return location;
			} catch (Exception e) {
				AppLog.error("GeoIpLocationProvider", e.getMessage(), e);
			}
		}
		// Reached when every URL failed or the list is empty.
		return null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
