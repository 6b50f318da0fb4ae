package com.brivirel.weather.config.units;

import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;

/**
 * Mixes Celsius and mbar with miles per hour for speed, and lists maxTemp before minTemp in
 * getParams.
 */
class UnitedKingdomUnitPreset extends UnitPreset
{
	@Override
	public MeasureUnit getTemperatureUnit()
	{
		return MeasureUnit.celsius;
	}

	@Override
	public MeasureUnit getSpeedUnit()
	{
		return MeasureUnit.milesPerHour;
	}

	@Override
	public MeasureUnit getPressureUnit()
	{
		return MeasureUnit.mbar;
	}

	@Override
	public TemperatureParam[] getParams()
	{
		return new TemperatureParam[]{WeatherParam.maxTemp, WeatherParam.minTemp};
	}
}
