/*
 * Keeps, per search type, the provider endpoints used for location lookups: a built-in list set up
 * in the constructor, and an optional override stored as Gson JSON in private shared preferences.
 * SearchProviderImporter writes overrides through saveEndpoints, while getEndpoints and
 * findEndpoint parse the stored JSON again on every call instead of caching it. The instance is
 * built lazily from WeatherApp's app context, so WeatherApp.init must have run before the first
 * getInstance.
 */
package com.brivirel.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.weather.data.SearchType;
import com.brivirel.weather.data.WeatherProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchProviderRegistry {
	private SharedPreferences preferences;

	private static SearchProviderRegistry instance;
	public static SearchProviderRegistry getInstance() {
		if (instance == null) {
			instance = new SearchProviderRegistry(WeatherApp.getAppContext());
		}
		return instance;
	}

	/**
	 * Built-in endpoints, filled in the constructor; they are used when a type has nothing usable
	 * stored.
	 */
	private Map<SearchType, List<SearchEndpoint>> endpointsByType = new HashMap<>();

	private SearchProviderRegistry(Context context) {
		preferences = context.getSharedPreferences("com.brivirel.kfweather.locationprovider", Context.MODE_PRIVATE);

		List<SearchEndpoint> directEndpoints = new ArrayList<>();
		// URL templates keep percent-delimited placeholders such as %query% and %lang% exactly as
		// written.
		directEndpoints.add(new SearchEndpoint(WeatherProvider.ACCUWEATHER, "http://api.accuweather.com/locations/v1/search.json?q=%query%&apikey=%apiKey%&language=%lang%&details=false"));
		directEndpoints.add(new SearchEndpoint(WeatherProvider.FORECA, "http://feed.foreca.com/example-feed/search.php?q=%query%&lang=%lang%"));
		directEndpoints.add(new SearchEndpoint(WeatherProvider.WEATHER_LIVE, "http://forecast-api.example/api/location?q=%query%&lang=%lang%&api_key=%api_key%"));
		endpointsByType.put(SearchType.DIRECT, directEndpoints);

		List<SearchEndpoint> reverseEndpoints = new ArrayList<>();
		reverseEndpoints.add(new SearchEndpoint(WeatherProvider.ACCUWEATHER, "http://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=%ltd%,%lng%&apikey=%apiKey%&language=%lang%&details=false"));
		reverseEndpoints.add(new SearchEndpoint(WeatherProvider.WEATHER_LIVE, "http://forecast-api.example/api/location?ltd=%ltd%&lng=%lng%&lang=%lang%&api_key=%api_key%"));
		endpointsByType.put(SearchType.REVERSE, reverseEndpoints);

		List<SearchEndpoint> idEndpoints = new ArrayList<>();
		idEndpoints.add(new SearchEndpoint(WeatherProvider.ACCUWEATHER, "http://api.accuweather.com/locations/v1/%query%.json?apikey=%apiKey%&language=%lang%&details=false"));
		endpointsByType.put(SearchType.ID, idEndpoints);

		List<SearchEndpoint> autocompleteEndpoints = new ArrayList<>();
		autocompleteEndpoints.add(new SearchEndpoint(WeatherProvider.ACCUWEATHER, "http://api.accuweather.com/locations/v1/cities/autocomplete.json?q=%query%&apikey=%apiKey%&language=%lang%"));
		endpointsByType.put(SearchType.AUTOCOMPLETE, autocompleteEndpoints);
	}

	private String serializeEndpoints(List<SearchEndpoint> endpoints) {
		final TypeToken<List<SearchEndpoint>> token = new TypeToken<List<SearchEndpoint>>() {};
		final Type type = token.getType();
		return new Gson().toJson(endpoints, type);
	}

	private List<SearchEndpoint> parseEndpoints(String value) {
		// Null or blank input gives an empty list, which getEndpoints treats as nothing stored.
		if (value == null || value.trim().isEmpty())
			return Collections.emptyList();

		final TypeToken<List<SearchEndpoint>> token = new TypeToken<List<SearchEndpoint>>() {};
		final Type type = token.getType();
		return new Gson().fromJson(value, type);
	}

	private String getPreferenceKey(SearchType type) {
		// The key uses the enum constant name, e.g. SearchType.REVERSE is stored under
		// locationprovider.REVERSE.
		return "locationprovider." + type.name();
	}

	/**
	 * Returns the first endpoint in getEndpoints order whose provider matches, or null when none
	 * does.
	 */
	public SearchEndpoint findEndpoint(SearchType type, WeatherProvider provider) {
		for (SearchEndpoint endpoint : getEndpoints(type)) {
			if (endpoint.getProvider() == provider)
				return endpoint;
		}
		return null;
	}

	// Stored endpoints take precedence; the built-in ones are used when none are stored
	public List<SearchEndpoint> getEndpoints(SearchType type) {
		final String value = preferences.getString(getPreferenceKey(type), null);
		final List<SearchEndpoint> endpoints = parseEndpoints(value);
		// An explicitly stored empty list "[]" also falls back to the built-ins; a type with no
		// built-in entry gets null from the HashMap.
		if (endpoints.isEmpty())
			return endpointsByType.get(type);
		return endpoints;
	}

	public void saveEndpoints(SearchType type, List<SearchEndpoint> endpoints) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getPreferenceKey(type), serializeEndpoints(endpoints));
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so
		// the next getEndpoints already sees the new list.
		editor.apply();
	}

	/**
	 * Gson serializes the two private fields, so stored JSON holds providerId and urlTemplate; the
	 * provider is kept as its numeric id and turned back into a WeatherProvider by fromId on every
	 * getProvider call.
	 */
	public static class SearchEndpoint {
		private int providerId;
		private String urlTemplate;

		public SearchEndpoint(WeatherProvider provider, String urlTemplate) {
			this.providerId = provider.id;
			this.urlTemplate = urlTemplate;
		}

		public WeatherProvider getProvider() {
			return WeatherProvider.fromId(providerId);
		}

		public String getUrlTemplate() {
			return urlTemplate;
		}
	}
}
