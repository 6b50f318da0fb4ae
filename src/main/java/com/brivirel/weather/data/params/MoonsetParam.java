/*
 * Moonset param with three name lengths and default -1. It reports no unit, and formatValue
 * returns "-" without reading either argument, so a null condition also yields the dash.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class MoonsetParam extends AstroParam {
    MoonsetParam() {
        super(WeatherParamType.MOONSET.code, R.string.moonset, R.string.moonset_short,
                R.string.moonset_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return null;
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return "-";
    }

}
