/*
 * Humidity param with three name lengths and default -1. Its unit is always percent, whatever the
 * user settings say, and the condition's humidity formatter renders the value.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class HumidityParam extends WeatherParam {

    HumidityParam() {
        super(WeatherParamType.HUMIDITY.code, R.string.humidity, R.string.humidity_short,
                R.string.humidity_shorter, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return MeasureUnit.percent;
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatHumidity(unit);
    }

}
