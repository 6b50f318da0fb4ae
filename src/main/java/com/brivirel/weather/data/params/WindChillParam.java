/*
 * Wind chill param with three name lengths and default -1. It takes the user's temperature unit,
 * as its base class does, and formats through the condition's wind chill formatter.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class WindChillParam extends TemperatureParam {

    WindChillParam() {
        super(WeatherParamType.WIND_CHILL.code, R.string.wind_chill, R.string.wind_chill_short,
                R.string.wind_chill_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return userSettings.getTemperatureUnit();
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatWindChill(unit);
    }
}
