package com.brivirel.weather.data;

/**
 * Services that locations and feeds come from. id is stored in the database; the code of a
 * provider in the remote search settings is its name in any case, e.g. "accuweather".
 */
public enum WeatherProvider {
	UNKNOWN(0),
	ACCUWEATHER(1),
	FORECA(2),
	WEATHER_LIVE(3);

	public final int id;

	WeatherProvider(int id) {
		this.id = id;
	}

	public static WeatherProvider fromId(int id) {
		for (WeatherProvider provider : values()) {
			if (provider.id == id)
				return provider;
		}
		return UNKNOWN;
	}

	public static WeatherProvider fromCode(String code) {
		for (WeatherProvider provider : values()) {
			if (provider.name().equalsIgnoreCase(code))
				return provider;
		}
		return UNKNOWN;
	}

	/**
	 * The provider whose feed is loaded.
	 */
	public static WeatherProvider getDefault() {
		return WEATHER_LIVE;
	}
}
