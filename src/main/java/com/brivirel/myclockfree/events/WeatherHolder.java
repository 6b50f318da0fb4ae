/*
 * Mutable holder with one public LocationInfo field that stays null until assigned.
 */
package com.brivirel.myclockfree.events;

import com.brivirel.weather.data.weather.LocationInfo;

public class WeatherHolder {
    public LocationInfo locationInfo;

}
