/*
 * Fixed preset: Celsius, metres per second and millimetres of mercury, ordering temperatures by
 * highTemp then lowTemp.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class JapanUnitPreset extends UnitPreset
{
	@Override
	public MeasureUnit getTemperatureUnit()
	{
		return MeasureUnit.celsius;
	}

	@Override
	public MeasureUnit getSpeedUnit()
	{
		return MeasureUnit.metersPerSecond;
	}

	@Override
	public MeasureUnit getPressureUnit()
	{
		return MeasureUnit.mmOfMercury;
	}

	@Override
	public TemperatureParam[] getParams()
	{
		// Uses highTemp/lowTemp parameters, high first; the order reaches settings unchanged.
		return new TemperatureParam[]{WeatherParam.highTemp, WeatherParam.lowTemp};
	}
}
