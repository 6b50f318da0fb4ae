/*
 * Fixed preset: Celsius, kilometres per hour and millibars, with minTemp ordered before maxTemp.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class AustriaUnitPreset extends UnitPreset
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
		// Element order here is what applyParams hands to setTempOrder, so swapping the two
		// changes display order.
		return new TemperatureParam[]{WeatherParam.minTemp, WeatherParam.maxTemp};
	}
}
