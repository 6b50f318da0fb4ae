/*
 * Dew point param with full, short and shorter names and default -1. It uses the user's
 * temperature unit, as its base class already does, and formats through the condition's dew point
 * formatter.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class DewPointParam extends TemperatureParam {

    DewPointParam() {
        super(WeatherParamType.DEW_POINT.code, R.string.dew_point, R.string.dew_point_short,
                R.string.dew_point_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return userSettings.getTemperatureUnit();
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatDewPoint(unit);
    }
}
