/*
 * Visibility param with three name lengths and default -1. Its unit comes from the user's gust
 * unit setting and is passed to the condition's visibility formatter.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class VisibilityParam extends WeatherParam {

    VisibilityParam() {
        super(WeatherParamType.VISIBILITY.code, R.string.visibility, R.string.visibility_short,
                R.string.visibility_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return userSettings.getGustUnit();
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatVisibility(unit);
    }
}
