/*
 * Fixed preset: Celsius, kilometres per hour and millibars, with maxTemp ordered before minTemp.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class GermanyUnitPreset extends UnitPreset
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
		// Maximum first, the reverse of the default preset; the order reaches settings unchanged.
		return new TemperatureParam[]{WeatherParam.maxTemp, WeatherParam.minTemp};
	}
}
