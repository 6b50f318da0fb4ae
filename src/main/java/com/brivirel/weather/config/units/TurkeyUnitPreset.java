/*
 * Fixed preset: Celsius, kilometres per hour and millibars, ordering temperatures by lowTemp then
 * highTemp.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class TurkeyUnitPreset extends UnitPreset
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
		// Low first, using the lowTemp/highTemp parameters rather than minTemp/maxTemp.
		return new TemperatureParam[]{WeatherParam.lowTemp, WeatherParam.highTemp};
	}
}
