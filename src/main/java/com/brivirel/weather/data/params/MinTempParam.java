/*
 * Minimum temperature param with one name for all lengths. It is rendered by the condition's daily
 * minimum formatter in the user's temperature unit, as LowTempParam is.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class MinTempParam extends TemperatureParam {

    MinTempParam() {
        super(WeatherParamType.MIN_TEMP.code, R.string.min);
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatDayMinTemp(unit);
    }
}
