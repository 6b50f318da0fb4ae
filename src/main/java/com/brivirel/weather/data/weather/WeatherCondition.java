package com.brivirel.weather.data.weather;

import com.brivirel.weather.R;
import com.brivirel.weather.data.unit.MeasureUnit;

import java.io.Serializable;

/**
 * Current weather built from one day entry and one hour entry. The base fields are taken from the
 * hour.
 */
public class WeatherCondition extends AbstractWeather implements Serializable {
	private final DayWeather day;
	private final HourWeather hour;

	WeatherCondition(final DayWeather day, final HourWeather hour) {
		// hour must not be null because it is dereferenced here. day may be null; isComplete then
		// returns false and the day-based methods would throw.
		super(hour.timestamp, hour.current, hour.weatherCode, hour.locationId,
				hour.dayLight);

		this.day = day;
		this.hour = hour;
	}

	/**
	 * Returns day maximum temperature formatted with the given measurement unit
	 */
	public String formatDayMaxTemp(MeasureUnit unit) {
		return day.formatMaxTemp(unit);
	}

	/**
	 * Returns day minimum temperature formatted with the given measurement unit
	 */
	public String formatDayMinTemp(MeasureUnit unit) {
		return day.formatMinTemp(unit);
	}

	/**
	 * Returns the weather description text
	 */
	public String getWeatherText() {
		return hour.getWeatherText();
	}

	/**
	 * Returns temperature formatted with the given measurement unit
	 */
	public String formatTemp(MeasureUnit unit) {
		return hour.formatTemp(unit);
	}

	public String getTemperature(MeasureUnit unit) {
		return formatTemp(unit);
	}

	public String getWindSpeed(MeasureUnit unit) {
		return formatWindSpeed(unit);
	}

	public String getDescription() {
		return getWeatherText();
	}

	/**
	 * The icon of the condition; one icon stands for every condition.
	 */
	public int getIconResId() {
		return R.drawable.weather_condition;
	}

	/**
	 * Returns wind chill temperature formatted with the given measurement unit
	 */
	public String formatWindChill(MeasureUnit unit) {
		return hour.formatWindChill(unit);
	}

	public boolean isDaytime() {
		// Uses the dayLight flag of the hour.
		return hour.dayLight;
	}

	/**
	 * Returns dew point temperature formatted with the given measurement unit
	 */
	public String formatDewPoint(MeasureUnit unit) {
		return hour.formatDewPoint(unit);
	}

	public boolean isComplete() {
		// hour is always non-null after construction, so in practice this checks day.
		return hour != null && day != null;
	}

	/**
	 * Returns feels like temperature formatted with the given measurement unit
	 */
	public String formatFeelsLike(MeasureUnit unit) {
		return hour.formatFeelsLike(unit);
	}

	/**
	 * Returns wind speed formatted with the given measurement unit
	 */
	public String formatWindSpeed(MeasureUnit unit) {
		return hour.formatWindSpeed(unit);
	}

	/**
	 * Returns precipitation amount formatted with the given measurement unit
	 */
	public String formatPrecip(MeasureUnit unit) {
		return hour.formatPrecip(unit);
	}

	/**
	 * Returns probability for rain or snow formatted with the given measurement unit
	 */
	public String formatChanceOfPrecip(MeasureUnit unit) {
		return hour.formatChanceOfPrecip(unit);
	}

	/**
	 * Returns visibility formatted with the given measurement unit
	 */
	public String formatVisibility(MeasureUnit unit) {
		return hour.formatVisibility(unit);
	}

	/**
	 * Returns relative humidity formatted with the given measurement unit
	 */
	public String formatHumidity(MeasureUnit unit) {
		return hour.formatHumidity(unit);
	}

	/**
	 * Returns pressure formatted with the given measurement unit
	 */
	public String formatPressure(MeasureUnit unit) {
		return hour.formatPressure(unit);
	}

	@Override
	public String toString() {
		return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this);
	}
}
