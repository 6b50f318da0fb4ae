package com.brivirel.weather.data;

/**
 * Kinds of location lookup: by name, by coordinates, by typed prefix and by provider key.
 */
public enum SearchType {
	DIRECT, REVERSE, AUTOCOMPLETE, ID
}
