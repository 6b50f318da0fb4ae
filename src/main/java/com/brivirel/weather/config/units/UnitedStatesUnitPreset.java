package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

/**
 * The only preset here using Fahrenheit and inches of mercury; speed is miles per hour, and
 * highTemp is listed before lowTemp.
 */
class UnitedStatesUnitPreset extends UnitPreset
{
	@Override
	public MeasureUnit getTemperatureUnit()
	{
		return MeasureUnit.fahrenheit;
	}

	@Override
	public MeasureUnit getSpeedUnit()
	{
		return MeasureUnit.milesPerHour;
	}

	@Override
	public MeasureUnit getPressureUnit()
	{
		return MeasureUnit.inchesOfMercury;
	}

	@Override
	public TemperatureParam[] getParams()
	{
		return new TemperatureParam[]{WeatherParam.highTemp, WeatherParam.lowTemp};
	}
}
