/*
 * Chance-of-precipitation param with three name lengths and default -1. Its unit is fixed at
 * percent regardless of settings, so formatForSettings always passes percent to the condition's
 * chance formatter.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class PrecipitationChanceParam extends WeatherParam {

    PrecipitationChanceParam() {
        super(WeatherParamType.PRECIPITATION_CHANCE.code, R.string.precipitation_chance,
                R.string.precipitation_chance_short, R.string.precipitation_chance_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return MeasureUnit.percent;
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatChanceOfPrecip(unit);
    }

}
