/*
 * Preset chosen for Canadian locales whose string starts with "en": Celsius, kilometres per hour
 * and kilopascals.
 */
package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

class CanadaEnglishUnitPreset extends UnitPreset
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
		return MeasureUnit.kilopascal;
	}

	@Override
	public TemperatureParam[] getParams()
	{
		// lowTemp comes first here, the reverse of the high-first presets.
		return new TemperatureParam[]{WeatherParam.lowTemp, WeatherParam.highTemp};
	}
}
