/*
 * Numeric codes for the weather params. Constructors copy these codes and WeatherParam.byId
 * resolves them, so each code must stay unique.
 */
package com.brivirel.weather.data.params;

public enum WeatherParamType {
    MAX_TEMP(1),
    MIN_TEMP(2),

    HIGH_TEMP(3),
    LOW_TEMP(4),
    FEELS_LIKE_TEMP(5),

    HUMIDITY(10),
    PRESSURE(11),
    PRECIPITATION(12),
    PRECIPITATION_CHANCE(13),
    VISIBILITY(14),
    DEW_POINT(16),
    WIND_CHILL(17),

    SUNRISE(30),
    SUNSET(31),
    MOONRISE(32),
    MOONSET(33);

    public final int code;
    WeatherParamType(int code) {
        this.code = code;
    }
}
