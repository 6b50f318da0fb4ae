/*
 * Maximum temperature param with one name for all lengths. It is rendered by the condition's daily
 * maximum formatter in the user's temperature unit, as HighTempParam is.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class MaxTempParam extends TemperatureParam {

    MaxTempParam() {
        super(WeatherParamType.MAX_TEMP.code, R.string.max);
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatDayMaxTemp(unit);
    }

}
