/*
 * Moonrise param with three name lengths and default -1. It has no unit, and formatValue ignores
 * both arguments and returns "-" for every condition, so even a null condition gives the dash.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class MoonriseParam extends AstroParam {

    MoonriseParam() {
        super(WeatherParamType.MOONRISE.code, R.string.moonrise, R.string.moonrise_short,
                R.string.moonrise_shorter, -1);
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
