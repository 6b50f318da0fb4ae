/*
 * Base for temperature params. The unit comes from the user's temperature setting, and
 * formatWithDegree appends a degree sign to the subclass's text, so "21" becomes "21°".
 */
package com.brivirel.weather.data.params;

import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public abstract class TemperatureParam extends WeatherParam {

    TemperatureParam(int code, int nameRes, int shortNameRes, int shorterNameRes,
            int defaultValue) {
        super(code, nameRes, shortNameRes, shorterNameRes, defaultValue);
    }

    /**
     * Single-name form with default -1, used by the max, min, high, low and feels-like params.
     */
    TemperatureParam(int code, int nameRes) {
        super(code, nameRes, -1);
    }

    @Override
    public MeasureUnit getMeasureUnit(UserSettings userSettings) {
        return userSettings.getTemperatureUnit();
    }

    /**
     * Returns null unless a subclass overrides it; formatWithDegree would then render that as
     * null°.
     */
    @Override
    public String formatValue(MeasureUnit unit, WeatherCondition weatherCondition) {
        return null;
    }

    public String formatWithDegree(MeasureUnit unit, WeatherCondition weatherCondition) {
        return formatValue(unit, weatherCondition) + "°";
    }
}
