/*
 * Fallback preset that UnitPresetFactory returns when no locale-specific preset matches: Celsius,
 * kilometres per hour and millimetres of mercury.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

public class DefaultUnitPreset extends UnitPreset
{

	@Override
	public TemperatureParam[] getParams()
	{
		// Minimum before maximum; this is the order applied whenever a locale is unrecognised.
		return new TemperatureParam[] { WeatherParam.minTemp, WeatherParam.maxTemp };
	}

	@Override
	public MeasureUnit getSpeedUnit()
	{
		return MeasureUnit.kilometersPerHour;
	}

	@Override
	public MeasureUnit getPressureUnit()
	{
		return MeasureUnit.mmOfMercury;
	}

	@Override
	public MeasureUnit getTemperatureUnit()
	{
		return MeasureUnit.celsius;
	}

}
