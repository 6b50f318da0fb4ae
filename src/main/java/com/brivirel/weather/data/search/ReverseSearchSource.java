/*
 * A source of the place at a position, which ReverseSearch serves through the location search
 * service.
 */
package com.brivirel.weather.data.search;

import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.weather.LocationInfo;

import java.io.IOException;

import org.json.JSONException;

/**
 * Finds the location at a position.
 */
public interface ReverseSearchSource {
	/**
	 * The returned location is built from the service's answer, not from position itself.
	 */
	LocationInfo resolveByCoordinates(AppLocale locale, LocationInfo position) throws IOException, JSONException;
}
