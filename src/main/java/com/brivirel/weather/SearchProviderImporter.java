/*
 * Parses a JSON location-query config with Gson and writes one endpoint list per search type into
 * SearchProviderRegistry, replacing what that type had stored. Each map is keyed by provider code,
 * with a URL template as the value.
 */
package com.brivirel.weather;

import com.brivirel.weather.data.SearchType;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.data.location.LocationQueries;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchProviderImporter {
	private static void applyProviderUrls(SearchType searchType, Map<String, String> providerToUrl) {
		// A null map leaves that type's stored endpoints untouched.
		if (providerToUrl != null) {
			List<SearchProviderRegistry.SearchEndpoint> providerEndpoints = new ArrayList<>();
			for (String code : providerToUrl.keySet()) {
				WeatherProvider provider = WeatherProvider.fromCode(code);
				// Codes that resolve to UNKNOWN are dropped; if all are dropped, an empty list is
				// saved, and getEndpoints then falls back to the built-in list.
				if (provider != WeatherProvider.UNKNOWN) {
					providerEndpoints.add(new SearchProviderRegistry.SearchEndpoint(provider, providerToUrl.get(code)));
				}
			}
			SearchProviderRegistry.getInstance().saveEndpoints(searchType, providerEndpoints);
		}
	}

	private static void applyConfig(LocationQueries config) {
		applyProviderUrls(SearchType.DIRECT, config.directLocation);
		applyProviderUrls(SearchType.REVERSE, config.reverseLocation);
		applyProviderUrls(SearchType.AUTOCOMPLETE, config.locationByAutocomplete);
		applyProviderUrls(SearchType.ID, config.locationById);
	}

	public static void importJson(String json) {
		LocationQueries config = new Gson().fromJson(json, LocationQueries.class);
		if (config != null) {
			applyConfig(config);
		}
	}

	public static void importSettings(String json) {
		importJson(json);
	}
}
