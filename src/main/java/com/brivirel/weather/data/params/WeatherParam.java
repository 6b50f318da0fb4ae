/*
 * Describes each displayable weather value as a singleton holding a numeric code, three name
 * resources of decreasing length and a default value. Callers get one from a public constant or
 * look it up by code with byId. They then call formatForSettings, which asks the subclass for the
 * user's unit and hands it to the subclass's formatValue. All sixteen constants are registered
 * when the class initializes.
 */
package com.brivirel.weather.data.params;

import android.util.SparseArray;

import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.WeatherCondition;

public abstract class WeatherParam {

    public static final TemperatureParam maxTemp = new MaxTempParam();
    public static final TemperatureParam minTemp = new MinTempParam();
    public static final TemperatureParam highTemp = new HighTempParam();
    public static final TemperatureParam lowTemp = new LowTempParam();
    public static final TemperatureParam feelsLikeTemp = new FeelsLikeParam();

    public static final WeatherParam humidity = new HumidityParam();
    public static final WeatherParam pressure = new PressureParam();
    public static final WeatherParam precipitation = new PrecipitationParam();
    public static final WeatherParam precipitationChance = new PrecipitationChanceParam();
    public static final WeatherParam visibility = new VisibilityParam();
    public static final WeatherParam dewPoint = new DewPointParam();
    public static final WeatherParam windChill = new WindChillParam();

    public static final AstroParam sunrise = new SunriseParam();
    public static final AstroParam sunset = new SunsetParam();
    public static final AstroParam moonrise = new MoonriseParam();
    public static final AstroParam moonset = new MoonsetParam();

    /**
     * Maps each code to its singleton. Static initializers run in textual order, so this array is
     * created before the block below fills it.
     */
    static final SparseArray<WeatherParam> paramsById = new SparseArray<>();

    static {
        // Registers every constant above under its code. The codes come from WeatherParamType and
        // are distinct, so no entry overwrites another. A new param needs a line here, or byId
        // will not find it.
        paramsById.put(maxTemp.code, maxTemp);
        paramsById.put(minTemp.code, minTemp);
        paramsById.put(highTemp.code, highTemp);
        paramsById.put(lowTemp.code, lowTemp);
        paramsById.put(feelsLikeTemp.code, feelsLikeTemp);
        paramsById.put(humidity.code, humidity);
        paramsById.put(pressure.code, pressure);
        paramsById.put(precipitation.code, precipitation);
        paramsById.put(precipitationChance.code, precipitationChance);
        paramsById.put(visibility.code, visibility);
        paramsById.put(dewPoint.code, dewPoint);
        paramsById.put(windChill.code, windChill);
        paramsById.put(sunrise.code, sunrise);
        paramsById.put(sunset.code, sunset);
        paramsById.put(moonrise.code, moonrise);
        paramsById.put(moonset.code, moonset);
    }

    public final int code;
    public final int nameRes;
    public final int shortNameRes;
    public final int shorterNameRes;
    public final int defaultValue;

    protected WeatherParam(
            int code,
            int nameRes,
            int shortNameRes,
            int shorterNameRes,
            int defaultValue) {

        this.code = code;
        this.nameRes = nameRes;
        this.shortNameRes = shortNameRes;
        this.shorterNameRes = shorterNameRes;
        this.defaultValue = defaultValue;
    }

    /**
     * Single-name form: the full name resource also serves as the short and shorter name.
     */
    protected WeatherParam(int code, int nameRes, int defaultValue) {
        this.code = code;
        this.nameRes = nameRes;
        this.shortNameRes = nameRes;
        this.shorterNameRes = nameRes;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns null for a code with no registered param; for example, byId(16) gives dewPoint but
     * byId(15) gives null.
     */
    public static WeatherParam byId(int id) {
        return paramsById.get(id);
    }

    public abstract MeasureUnit getMeasureUnit(UserSettings userSettings);

    public String formatForSettings(UserSettings userSettings, WeatherCondition weatherCondition) {
        return formatValue(getMeasureUnit(userSettings), weatherCondition);
    }

    public abstract String formatValue(
            MeasureUnit unit, WeatherCondition weatherCondition);

}
