/*
 * Fills a LocationInfo from one location object of an AccuWeather-style JSON response. parse
 * creates a LocationInfo for the locale and hands it to parseInto, which runs the full parse when
 * the object has a GeoPosition and the basic parse otherwise. Both static parsers write straight
 * into the target through its package-level setters and tag keys with the shared provider
 * constant.
 */
package com.brivirel.weather.data.weather;

import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.WeatherProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AccuWeatherLocationParser {
	public AccuWeatherLocationParser() {

	}

	public static final WeatherProvider provider = WeatherProvider.ACCUWEATHER;

	/**
	 * A basic object yields only key, name, country and administrative area, so coordinates stay
	 * NaN and the offset stays -1 from the LocationInfo constructor. A missing field makes
	 * getString throw JSONException and leaves the target partly filled.
	 */
	public static void parseBasic(LocationInfo target, JSONObject source)
			throws JSONException {

		target.setKeyAndProvider(source.getString("Key"), provider);
		target.setName(source.getString("LocalizedName"));
		target.setCountry(source.getJSONObject("Country").getString(
				"LocalizedName"));
		target.setAdministrativeArea(source.getJSONObject("AdministrativeArea")
				.getString("LocalizedName"));
	}

	public static void parseFull(LocationInfo target, JSONObject source)
			throws JSONException {
		// For a postal-code result the Key is stored as the postal code, and key and provider keep
		// their earlier values.
		if ("PostalCode".equals(source.getString("Type"))) {
			target.setPostalCode(source.getString("Key"));
		} else {
			target.setKeyAndProvider(source.getString("Key"), provider);
		}

		String name, country, administrativeArea;
		name = source.getString("LocalizedName");
		// An empty localized name falls back to the English name; country and administrative area
		// follow the same rule below.
		target.setName((name == null || name.length() == 0) ? source
				.getString("EnglishName") : name);

		JSONObject jsonCountry = source.getJSONObject("Country");
		country = jsonCountry.getString("LocalizedName");
		target.setCountry((country == null || country.length() == 0) ? jsonCountry
				.getString("EnglishName") : country);

		JSONObject adminArea = source.getJSONObject("AdministrativeArea");
		administrativeArea = adminArea.getString("LocalizedName");
		target
				.setAdministrativeArea((administrativeArea == null || administrativeArea
						.length() == 0) ? adminArea
						.getString("EnglishName") : administrativeArea);

		JSONObject position = source.getJSONObject("GeoPosition");
		target.setCoordinates(position.getDouble("Latitude"),
				position.getDouble("Longitude"));

		JSONObject timezone = source.getJSONObject("TimeZone");
		// GmtOffset is read as hours; setGmtOffsetHours turns it into milliseconds.
		target.setGmtOffsetHours(timezone.getDouble("GmtOffset"));
	}

	public LocationInfo parse(AppLocale locale, JSONObject source)
			throws JSONException {
		LocationInfo result = new LocationInfo(locale);
		parseInto(locale, source, result);
		return result;
	}

	public void parseInto(AppLocale locale, JSONObject source,
			LocationInfo target) throws JSONException {
		if (source.has("GeoPosition")) {
			parseFull(target, source);
		} else {
			parseBasic(target, source);
		}
	}
}
