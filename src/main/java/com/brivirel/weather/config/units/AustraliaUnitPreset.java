/*
 * Fixed preset: Celsius, kilometres per hour and millibars, with the minimum temperature parameter
 * listed before the maximum.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class AustraliaUnitPreset extends UnitPreset
{
	@Override
	public MeasureUnit getTemperatureUnit()
	{
		return MeasureUnit.celsius;
	}

	@Override
	public MeasureUnit getSpeedUnit()
	{
		return MeasureUnit.kilometersPerHour;
	}

	@Override
	public MeasureUnit getPressureUnit()
	{
		return MeasureUnit.mbar;
	}

	@Override
	public TemperatureParam[] getParams()
	{
		// A new array is built on each call, and its element order becomes the temperature order
		// stored in settings.
		return new TemperatureParam[]{WeatherParam.minTemp, WeatherParam.maxTemp};
	}
}
