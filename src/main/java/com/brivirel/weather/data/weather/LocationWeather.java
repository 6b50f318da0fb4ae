/*
 * Gathers what is known about the weather at one place: the LocationInfo, the current condition
 * and lists of daily and hourly forecasts, with provider, source id and update time. load and
 * refresh pass the work to WeatherFeedLoader, which fills objects through the package-level
 * setters and the add methods. fillPolicy records how much has been filled; it starts at BASIC and
 * setCondition moves it to CURRENT_WEATHER.
 */
package com.brivirel.weather.data.weather;

import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.support.Base64DecoderException;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class LocationWeather implements Serializable {
	protected LocationInfo info;
	protected WeatherProvider provider;
	/**
	 * Stays -1 until setSourceId is called.
	 */
	protected long sourceId = -1;
	protected WeatherCondition condition;
	protected ArrayList<DayWeather> dayWeathers;
	protected ArrayList<HourWeather> hourWeathers;
	/**
	 * Held in milliseconds; setUpdateTime and getUpdateTime convert from and to seconds.
	 */
	protected long updateTimeMillis = -1;
	protected LocationWeather.DataFillPolicy fillPolicy = DataFillPolicy.BASIC;

	public enum DataFillPolicy {
		BASIC, CURRENT_WEATHER, FULL_FORECAST, HOUR_BY_HOUR_FULL_FORECAST
	}

	LocationWeather() {
		// The capacity is only a starting size; the lists grow with each add call.
		dayWeathers = new ArrayList<DayWeather>(10);
		hourWeathers = new ArrayList<HourWeather>(10);
	}

	public static LocationWeather load(final AppLocale locale, WeatherProvider provider,
			LocationInfo locationInfo) throws Base64DecoderException, IOException,
			InvalidKeyException, NoSuchAlgorithmException, ParseException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
			JSONException {
		return WeatherFeedLoader.loadWeather(locale, provider, locationInfo);
	}

	/**
	 * Fills the given object in place instead of building a new one.
	 */
	static void refresh(final AppLocale locale, LocationWeather loadedWeatherInfo)
			throws Base64DecoderException, IOException, InvalidKeyException,
			NoSuchAlgorithmException, ParseException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		WeatherFeedLoader.fetchFeed(locale, loadedWeatherInfo);
	}

	public static boolean isValid(LocationWeather loadedWeatherInfo) {
		// Valid means a condition exists and holds both its day and hour parts, as
		// WeatherCondition.isComplete checks.
		return loadedWeatherInfo != null && loadedWeatherInfo.condition != null
				&& loadedWeatherInfo.condition.isComplete();
	}

	public long getSourceId() {
		return sourceId;
	}

	void setProviderId(int providerId) {
		this.provider = WeatherProvider.fromId(providerId);
	}

	void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	void setProvider(WeatherProvider provider) {
		this.provider = provider;
	}

	public void addDayWeather(DayWeather current) {
		this.dayWeathers.add(current);
	}

	public void addHourWeather(HourWeather current) {
		this.hourWeathers.add(current);
	}

	void setInfo(LocationInfo weatherInfo) {
		this.info = weatherInfo;
	}

	void setCondition(WeatherCondition conditionWeather) {
		this.condition = conditionWeather;
		fillPolicy = DataFillPolicy.CURRENT_WEATHER;
	}

	public void addHourWeathers(ArrayList<HourWeather> hourWeathers) {
		this.hourWeathers.addAll(hourWeathers);
	}

	public long getUpdateTime() {
		// setUpdateTime(90) stores 90,000 and this returns 90; before any setUpdateTime, -1 / 1000
		// truncates to 0.
		return updateTimeMillis / 1000l;
	}

	void setUpdateTime(long updateTime) {
		this.updateTimeMillis = updateTime * 1000l;
	}

	public int getProviderId() {
		// provider starts null, so setProvider or setProviderId must run before this call or it
		// throws NullPointerException.
		return provider.id;
	}

	public WeatherCondition getCondition() {
		return condition;
	}

	public ArrayList<DayWeather> getDayWeathers() {
		// Returns the live list, so changes made by the caller show up in this object.
		return dayWeathers;
	}

	public ArrayList<HourWeather> getHourWeathers() {
		return hourWeathers;
	}

	public LocationInfo getInfo() {
		return info;
	}

	public LocationInfo getLocationInfo() {
		return info;
	}

	@Override
	public String toString() {
		return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this);
	}
}
