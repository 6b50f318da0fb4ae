/*
 * Precipitation amount param with three name lengths and default -1. formatForSettings takes the
 * unit from the user's distance setting and passes it to the condition's precipitation formatter.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class PrecipitationParam extends WeatherParam {

    PrecipitationParam() {
        super(WeatherParamType.PRECIPITATION.code, R.string.precipitation,
                R.string.precipitation_short, R.string.precipitation_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return userSettings.getDistanceUnit();
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatPrecip(unit);
    }
}
