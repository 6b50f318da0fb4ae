/*
 * Fixed preset: Celsius, kilometres per hour and millibars, ordering temperatures by highTemp then
 * lowTemp.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class ChinaUnitPreset extends UnitPreset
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
		// Uses highTemp/lowTemp parameters, high first; the order reaches settings unchanged.
		return new TemperatureParam[]{WeatherParam.highTemp, WeatherParam.lowTemp};
	}
}
