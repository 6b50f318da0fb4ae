/*
 * Low temperature param with one name for all lengths. It formats through the condition's daily
 * minimum formatter, the same one MinTempParam calls.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class LowTempParam extends TemperatureParam {

    LowTempParam() {
        super(WeatherParamType.LOW_TEMP.code, R.string.low);
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatDayMinTemp(unit);
    }
}
