/*
 * Stores unit choices, the temperature parameter order, the update interval and the clock format
 * in private shared preferences. Setters chain and only queue changes in one shared editor;
 * nothing reaches storage until save() commits, and the same editor serves later setters. On first
 * creation, when any unit key is missing, the constructor seeds values from a locale-based preset
 * and commits them. Speed, gust and distance units are derived from stored or default units.
 */
package com.brivirel.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.brivirel.weather.config.units.UnitPreset;
import com.brivirel.weather.config.units.UnitPresetFactory;
import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.widget.weather.WeatherInvalidateService;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;

public class UserSettings {
	private static volatile UserSettings instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Cached values, assigned by their setters so reads see them before save() runs.
	 */
	private MeasureUnit temperatureUnit;
	private MeasureUnit pressureUnit;
	private TemperatureParam[] tempOrder;

	public MeasureUnit getTemperatureUnit() {
		if (temperatureUnit == null) {
			// When nothing is stored the field stays null, so later calls keep re-reading the
			// preferences until a unit is set.
			temperatureUnit = MeasureUnit.ofType(preferences.getInt("unit.temp", -1));
			if (temperatureUnit == null) {
				// Nothing stored: use the default preset without saving it
				return UnitPresetFactory.createDefault().getTemperatureUnit();
			}
		}
		return temperatureUnit;
	}

	public MeasureUnit getSpeedUnit() {
		MeasureUnit unit = MeasureUnit.ofType(preferences.getInt("unit.speed", -1));
		if (unit == null)
			return getDefaultSpeedUnit();
		return unit;
	}

	public MeasureUnit getDefaultSpeedUnit() {
		// Only celsius gives kilometers per hour; any other temperature unit gives miles per hour.
		return getTemperatureUnit() == MeasureUnit.celsius ? MeasureUnit.kilometersPerHour : MeasureUnit.milesPerHour;
	}

	public MeasureUnit getGustUnit() {
		final MeasureUnit speedUnit = getSpeedUnit();
		// Miles per hour or knots select miles; every other speed unit selects kilometers.
		return speedUnit == MeasureUnit.milesPerHour || speedUnit == MeasureUnit.knots ?
				MeasureUnit.miles : MeasureUnit.kilometers;
	}

	public MeasureUnit getPressureUnit() {
		if (pressureUnit == null) {
			pressureUnit = MeasureUnit.ofType(preferences.getInt("unit.pressure", -1));
			if (pressureUnit == null) {
				// Nothing stored: use the default preset without saving it
				return UnitPresetFactory.createDefault().getPressureUnit();
			}
		}
		return pressureUnit;
	}

	public MeasureUnit getDistanceUnit() {
		final MeasureUnit speedUnit = getSpeedUnit();
		// Kilometers per hour and meters per second give precipitationMm; any other speed unit
		// gives precipitationInches.
		return speedUnit == MeasureUnit.kilometersPerHour || speedUnit == MeasureUnit.metersPerSecond ?
				MeasureUnit.precipitationMm : MeasureUnit.precipitationInches;
	}

	public TemperatureParam[] getTempOrder() {
		if (tempOrder != null)
			return tempOrder;

		final String value = preferences.getString("temp.order", null);
		if (value == null) {
			tempOrder = UnitPresetFactory.createDefault().getParams();
			return tempOrder;
		}

		// A stored string that is not a JSON array of ints falls back to the default preset order,
		// which is then cached.
		try {
			return parseUnits(TemperatureParam.class, value);
		} catch (JSONException e) {
			tempOrder = UnitPresetFactory.createDefault().getParams();
			return tempOrder;
		}
	}

	public static enum UpdateInterval {
		I30MIN(0), I1HOUR(1), I2HOURS(2), I3HOURS(3), I6HOURS(4);

		/**
		 * Matches on the stored int, not the ordinal; an unknown value such as 7 maps to I30MIN.
		 */
		public static UpdateInterval fromValue(int v) {
			for (UpdateInterval interval : UpdateInterval.values()) {
				if (interval.value == v)
					return interval;
			}
			return I30MIN;
		}

		private UpdateInterval(int value) {
			this.value = value;
		}

		public final int value;
	}

	public UpdateInterval getUpdateInterval() {
		return UpdateInterval.fromValue(preferences.getInt("weather_update_interval", UpdateInterval.I1HOUR.value));
	}

	public long getUpdateIntervalMillis() {
		switch (getUpdateInterval()) {
			case I30MIN:
				return 30 * 60 * 1000L;
			case I1HOUR:
				return 60 * 60 * 1000L;
			case I2HOURS:
				// E.g. I2HOURS gives 2 * 60 * 60 * 1000 = 7,200,000 ms, computed as a long because
				// of the L suffix.
				return 2 * 60 * 60 * 1000L;
			case I3HOURS:
				return 3 * 60 * 60 * 1000L;
			case I6HOURS:
				return 6 * 60 * 60 * 1000L;
			default:
				throw new IllegalAccessError("Unknown update interval");
		}
	}

	public UserSettings setTemperatureUnit(MeasureUnit value) {
		temperatureUnit = value;
		ensureEditor();
		editor.putInt("unit.temp", value.getType());
		// Widgets are invalidated as soon as the change is queued, before save() commits it.
		WeatherInvalidateService.invalidateAllWidgets();
		return this;
	}

	public UserSettings setSpeedUnit(MeasureUnit value) {
		ensureEditor();
		editor.putInt("unit.speed", value.getType());
		return this;
	}

	public UserSettings setPressureUnit(MeasureUnit value) {
		pressureUnit = value;
		ensureEditor();
		editor.putInt("unit.pressure", value.getType());
		return this;
	}

	public UserSettings setTempOrder(TemperatureParam[] order) {
		this.tempOrder = order;
		ensureEditor();
		editor.putString("temp.order", serializeUnits(order));
		return this;
	}

	public UserSettings setTimeFormat24(boolean v) {
		ensureEditor();
		editor.putBoolean("time_format_24", v);
		return this;
	}

	private UserSettings(Context context) {
		preferences = context.getSharedPreferences("com.brivirel.kfweather.user", Context.MODE_PRIVATE);
		// Seeding happens when any of the pressure, temperature or speed keys is unset; the preset
		// is chosen from the configuration locale and applied to this object, then save() commits
		// everything queued.
		if (!hasUnitSettings()) {
			final boolean is24Format = DateFormat.is24HourFormat(context);
			setTimeFormat24(is24Format);
			final UnitPreset preset = UnitPresetFactory.forLocale(context.getResources().getConfiguration().locale);
			preset.applyUnits(this);
			preset.applyParams(this);
			save();
		}
	}

	private boolean hasUnitSettings() {
		return preferences.getInt("unit.pressure", -1) != -1
				&& preferences.getInt("unit.temp", -1) != -1
				&& preferences.getInt("unit.speed", -1) != -1;
	}

	public static UserSettings getInstance() {
		// Double-checked locking on the volatile field; the first call needs WeatherApp.init to
		// have set the app context.
		if (instance == null)
			synchronized (UserSettings.class) {
				if (instance == null)
					instance = new UserSettings(WeatherApp.getAppContext());
			}
		return instance;
	}

	private String serializeUnits(WeatherParam[] tempOrder) {
		final JSONArray json = new JSONArray();
		for (WeatherParam param : tempOrder) {
			json.put(param.code);
		}
		return json.toString();
	}

	/**
	 * Reads a JSON array of ints, maps each one through WeatherParam.byId and casts it to T;
	 * Array.newInstance creates an array of the real element class so the T[] cast holds. E.g.
	 * "[2,0]" gives a two-element array in that order.
	 */
	private <T extends WeatherParam> T[] parseUnits(Class<T> paramClass, String value) throws JSONException {
		final JSONArray propsJson = new JSONArray(value);
		T[] params = (T[]) Array.newInstance(paramClass, propsJson.length());
		for (int i = 0; i < propsJson.length(); i++) {
			params[i] = (T) WeatherParam.byId(propsJson.getInt(i));
		}
		return params;
	}

	private synchronized void ensureEditor() {
		if (editor == null)
			editor = preferences.edit();
	}

	/**
	 * commit writes synchronously; if no setter has run since creation there is no editor and
	 * nothing happens.
	 */
	public void save() {
		if (editor != null)
			editor.commit();
	}
}
