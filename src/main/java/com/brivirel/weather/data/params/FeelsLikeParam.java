/*
 * Feels-like temperature param whose single name resource serves all three name lengths, with
 * default -1. It is formatted by the condition's feels-like formatter in the user's temperature
 * unit.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.R;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public class FeelsLikeParam extends TemperatureParam {

    FeelsLikeParam() {
        super(WeatherParamType.FEELS_LIKE_TEMP.code, R.string.feels_like);
    }

    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return weatherCondition.formatFeelsLike(unit);
    }

}
