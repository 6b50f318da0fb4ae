package com.brivirel.weather.data.search;

import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationInfoLoader;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reverse search through the location search service.
 */
public class ReverseSearch implements ReverseSearchSource {
	@Override
	public LocationInfo resolveByCoordinates(AppLocale locale, LocationInfo position) throws IOException, JSONException {
		return LocationInfoLoader.resolveByCoordinates(locale, position);
	}

	public LocationInfo resolve(AppLocale locale, LocationInfo position) throws IOException, JSONException {
		return resolveByCoordinates(locale, position);
	}
}
