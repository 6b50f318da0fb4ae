/*
 * Pressure param with three name lengths and default -1. formatForSettings takes the unit from the
 * user's pressure setting and hands it to the condition's pressure formatter.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class PressureParam extends WeatherParam {

    PressureParam() {
        super(WeatherParamType.PRESSURE.code, R.string.pressure, R.string.pressure_short,
                R.string.pressure_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return userSettings.getPressureUnit();
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatPressure(unit);
    }

}
