/*
 * Base for the locale presets: each subclass supplies three units and a temperature parameter
 * order, and the two apply methods copy them into a UserSettings object.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.unit.MeasureUnit;

public abstract class UnitPreset
{
	public abstract MeasureUnit getTemperatureUnit();

	public abstract MeasureUnit getPressureUnit();

	public abstract MeasureUnit getSpeedUnit();

	public abstract TemperatureParam[] getParams();

	/**
	 * Writes only the three units; the temperature order is untouched, so callers can apply units
	 * and order independently.
	 */
	public void applyUnits(UserSettings settings)
	{
		settings.setTemperatureUnit(getTemperatureUnit());
		settings.setSpeedUnit(getSpeedUnit());
		settings.setPressureUnit(getPressureUnit());
	}

	/**
	 * Hands the preset's array to setTempOrder as is, so its element order is what settings
	 * receive.
	 */
	public void applyParams(UserSettings settings)
	{
		settings.setTempOrder(getParams());
	}
}
