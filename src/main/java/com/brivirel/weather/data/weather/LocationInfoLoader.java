package com.brivirel.weather.data.weather;

import com.brivirel.weather.SearchProviderRegistry;
import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.SearchType;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.remote.ConnectionManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks locations up through the search endpoints of SearchProviderRegistry. Names, positions
 * and keys are searched at the provider whose answers AccuWeatherLocationParser reads; the feed
 * key of a location is found by position at WEATHER_LIVE, whose answers take the same form.
 */
public final class LocationInfoLoader {
	private static final AccuWeatherLocationParser parser = new AccuWeatherLocationParser();

	private static String fetch(SearchType type, WeatherProvider provider, AppLocale locale, String query, LocationInfo position) throws IOException {
		final SearchProviderRegistry.SearchEndpoint endpoint = SearchProviderRegistry.getInstance().findEndpoint(type, provider);
		if (endpoint == null)
			throw new IOException("No " + type + " search at " + provider);
		final String key = String.valueOf(WeatherApp.getAppKey());
		String url = endpoint.getUrlTemplate().replace("%query%", query == null ? "" : URLEncoder.encode(query, "UTF-8"))
				.replace("%lang%", locale.apiCode).replace("%apiKey%", key).replace("%api_key%", key);
		if (position != null)
			url = url.replace("%ltd%", String.valueOf(position.getLatitude())).replace("%lng%", String.valueOf(position.getLongitude()));
		return ConnectionManager.getInstance().fetchBody(url);
	}

	/**
	 * Locations whose names match the query. A failed search throws unchecked.
	 */
	static List<LocationInfo> searchLocations(AppLocale locale, String query) {
		try {
			return parseAll(locale, new JSONArray(fetch(SearchType.DIRECT, AccuWeatherLocationParser.provider, locale, query, null)));
		} catch (IOException | JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The locations of a search answer, in the AccuWeather form.
	 */
	public static ArrayList<LocationInfo> parseAll(AppLocale locale, JSONArray found) throws JSONException {
		final ArrayList<LocationInfo> result = new ArrayList<>(found.length());
		for (int i = 0; i < found.length(); i++) {
			result.add(parser.parse(locale, found.getJSONObject(i)));
		}
		return result;
	}

	/**
	 * Full details of a location: by its key where its provider has a lookup by key, otherwise
	 * by its position.
	 */
	static LocationInfo fetchLocation(LocationInfo info) throws IOException, JSONException {
		final AppLocale locale = info.getLocale();
		final String body = info.getKey() != null && SearchProviderRegistry.getInstance().findEndpoint(SearchType.ID, info.getProvider()) != null
				? fetch(SearchType.ID, info.getProvider(), locale, info.getKey(), null)
				: fetch(SearchType.REVERSE, AccuWeatherLocationParser.provider, locale, null, info);
		return parser.parse(locale, new JSONObject(body));
	}

	/**
	 * Replaces the key of another provider with the WEATHER_LIVE feed key of the same position.
	 */
	static void resolveWeatherId(LocationInfo info) throws IOException, JSONException {
		final String body = fetch(SearchType.REVERSE, WeatherProvider.WEATHER_LIVE, info.getLocale(), null, info);
		info.setKeyAndProvider(parser.parse(info.getLocale(), new JSONObject(body)).getKey(), WeatherProvider.WEATHER_LIVE);
	}

	/**
	 * The location at the given position, keeping its cache flag and time.
	 */
	public static LocationInfo resolveByCoordinates(AppLocale locale, LocationInfo position) throws IOException, JSONException {
		final LocationInfo result = parser.parse(locale, new JSONObject(fetch(SearchType.REVERSE, AccuWeatherLocationParser.provider, locale, null, position)));
		result.setCacheInfo(position.isFromCache(), position.getUpdatedAt());
		return result;
	}
}
