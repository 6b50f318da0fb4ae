/*
 * High temperature param with one name for all lengths. It formats through the condition's daily
 * maximum formatter, the same one MaxTempParam calls.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class HighTempParam extends TemperatureParam {

    HighTempParam() {
        super(WeatherParamType.HIGH_TEMP.code, R.string.high);
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatDayMaxTemp(unit);
    }
}
