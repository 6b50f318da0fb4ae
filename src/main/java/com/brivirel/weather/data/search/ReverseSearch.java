package com.brivirel.weather.data.search;

import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationInfoLoader;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Reverse search through the location search service.
 */
public class ReverseSearch implements ReverseSearchSource {
	@Override
	public LocationInfo resolveByCoordinates(AppLocale locale, LocationInfo position) throws IOException, JSONException {
		return LocationInfoLoader.resolveByCoordinates(locale, position);
	}

	/**
	 * The same search under its older name, whose callers still catch the errors of the older
	 * XML answers.
	 */
	public LocationInfo resolve(AppLocale locale, LocationInfo position) throws IOException, JSONException, ParserConfigurationException, SAXException {
		return resolveByCoordinates(locale, position);
	}
}
