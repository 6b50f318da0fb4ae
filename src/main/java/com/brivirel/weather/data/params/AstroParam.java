/*
 * Base for sun and moon time parameters that reports no measure unit, so formatForSettings hands
 * formatValue a null unit for these.
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;

public abstract class AstroParam extends WeatherParam {

    AstroParam(int code, int nameRes, int shortNameRes, int shorterNameRes,
            int defaultValue) {
        super(code, nameRes, shortNameRes, shorterNameRes, defaultValue);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return null;
    }

}
