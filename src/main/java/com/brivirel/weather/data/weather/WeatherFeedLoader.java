/*
 * Downloads the weather feed for one location and turns it into a LocationWeather with current
 * conditions, daily forecasts and an hourly series. loadWeather creates the result and calls
 * fetchFeed. fetchFeed builds the request from the location key, locale code and app key, takes
 * the server's Date header as the clock, Base64-decodes and decrypts the body, and passes the JSON
 * text to parseFeed. parseFeed stores the server time in TimeManager, then walks the forecast days
 * and their hourly entries, using interpolateHours to insert synthesized hours between entries
 * more than one hour apart. Nothing is caught here, so every failure reaches the caller.
 */
package com.brivirel.weather.data.weather;

import android.util.Base64;
import android.util.Log;

import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.remote.AesDecryptor;
import com.brivirel.weather.remote.ConnectionManager;
import com.brivirel.weather.support.Base64DecoderException;
import com.brivirel.weather.time.TimeManager;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WeatherFeedLoader {
    /**
     * Only WEATHER_LIVE is handled; any other provider throws UnsupportedOperationException before
     * any network work. The given location becomes the result's info and is updated in place by
     * parseFeed.
     */
    static LocationWeather loadWeather(AppLocale locale, WeatherProvider provider, LocationInfo location) throws Base64DecoderException, IOException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (provider != WeatherProvider.WEATHER_LIVE) {
            throw new UnsupportedOperationException();
        }
        LocationWeather weather = new LocationWeather();
        weather.setInfo(location);
        fetchFeed(locale, weather);
        return weather;
    }

    // Fills hourly gaps between two forecast entries by linear interpolation of temperature and feels-like.
    private static ArrayList<HourWeather> interpolateHours(HourWeather previous, HourWeather next) {
        ArrayList<HourWeather> hours = new ArrayList<>();

        if (previous != null) {
            // Both timestamps are truncated to the start of their hour; for example 7250 s becomes
            // 7200 s, so hoursBetween counts whole-hour steps.
            long hour = previous.getTimestampSeconds() - previous.getTimestampSeconds() % 3600L;
            long nextHour = next.getTimestampSeconds() - next.getTimestampSeconds() % 3600L;
            // The long division happens before Math.round, so the value is already a whole number
            // of hours.
            int hoursBetween = Math.round((nextHour - hour) / 3600L);

            if (hoursBetween > 1) {
                // Each step is the difference divided by hoursBetween + 1, and the loop adds
                // hoursBetween - 1 hours. Example: previous 10 at 00:00 and next 14 at 03:00 give
                // hoursBetween 3 and step 1. The inserted hours are 01:00 at 11 and 02:00 at 12.
                double tempStep = -(previous.temp - next.temp) / (hoursBetween + 1);
                double feelsLikeStep = -(previous.feelsLike - next.feelsLike) / (hoursBetween + 1);

                double temp = previous.temp;
                double feelsLike = previous.feelsLike;

                for (int i = 1; i < hoursBetween; ++i) {
                    hour += 3600L;
                    temp += tempStep;
                    feelsLike += feelsLikeStep;

                    // Every field except timestamp, temperature and feels-like is copied from
                    // previous, and a synthesized hour is never marked current.
                    HourWeather interpolated = new HourWeather.Builder()
                        .setTimestamp(hour)
                        .setTemp(temp).setFeelsLike(feelsLike)
                        .setLocationId(previous.locationId)
                        .setWeatherCode(previous.weatherCode)
                        .setWeatherText(previous.weatherText)
                        .setDayLight(previous.dayLight)
                        .setDewPoint(previous.dewPoint)
                        .setWindSpeed(previous.windSpeed)
                        .setWindChill(previous.windChill)
                        .setWindDir(previous.windDir)
                        .setPrecip(previous.precip)
                        .setChanceOfPrecip(previous.chanceOfPrecip)
                        .setVisibility(previous.visibility)
                        .setHumidity(previous.humidity)
                        .setPressure(previous.pressure)
                        .setPressurePrediction(previous.pressurePrediction)
                        .setCurrent(false)
                        .build();

                    hours.add(interpolated);
                }
            }
        }

        // next is always appended last, so the list holds only next when previous is null or the
        // gap is one hour or less.
        hours.add(next);
        return hours;
    }

    static void fetchFeed(AppLocale locale, LocationWeather result) throws Base64DecoderException, IOException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // For an info whose provider is not WEATHER_LIVE, resolveWeatherId runs first; the request
        // then sends the info's key as the location parameter.
        if (result.getInfo().getProvider() != WeatherProvider.WEATHER_LIVE) {
            LocationInfoLoader.resolveWeatherId(result.getInfo());
        }
        final String url = String.format(Locale.ENGLISH, "https://feed-api.example/api/v1/feed?location=%s&locale=%s&format=json&api_key=%s", result.getInfo().getKey(), locale.apiCode, WeatherApp.getAppKey());

        Log.d("WEATHER_FEED", "Request");

        Response response = ConnectionManager.getInstance().fetchResponse(url);

        // The server's Date header, not the device clock, becomes the reference time, and parse
        // throws ParseException if the header does not fit this pattern.
        String stringDate = response.header("Date");
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // The result is compared later with the feed's sr, ss and u values, so all of them are
        // handled as seconds.
        long serverSeconds = df.parse(stringDate).getTime() / 1000L;

        // The body text is Base64-decoded first, and the resulting bytes are decrypted by
        // AesDecryptor into the JSON string.
        final String json = AesDecryptor.decrypt(Base64.decode(response.body().string(), Base64.DEFAULT));
        parseFeed(locale, result, json, serverSeconds);
    }

    private static void parseFeed(AppLocale locale, LocationWeather weather, String data, long serverTime) throws JSONException {
        JSONObject root = new JSONObject(data);

        // The app-wide time in TimeManager is set to the server time before any weather is parsed,
        // even when weather is null.
        TimeManager.getInstance().setUtcSeconds(serverTime);

        JSONObject jsonNow = root.getJSONObject("cur");
        // A temporary LocationInfo converts the feed's tz value through setGmtOffset, so its
        // millisecond form can be copied onto the stored info.
        final LocationInfo info = new LocationInfo(locale);
        info.setGmtOffset(root.getLong("tz"));
        if (weather != null) {
            weather.setProvider(WeatherProvider.WEATHER_LIVE);
            weather.setUpdateTime(serverTime);
            weather.getInfo().setGmtOffsetMillis(info.getGmtOffsetMillis());
            long sr = jsonNow.getInt("sr");
            long ss = jsonNow.getInt("ss");

            // The current hour counts as daylight when the server time lies between the cur
            // object's sr and ss, inclusive.
            final HourWeather hourWeather = HourWeather.fromJson(serverTime, jsonNow, serverTime >= sr && serverTime <= ss);
            weather.addHourWeather(hourWeather);

            JSONArray jsonWeeks = root.getJSONArray("frst");
            // previous carries over from one day to the next, so a gap between the last hour of
            // one day and the first of the next is filled too. It starts as null, so the first
            // forecast hour is added without filling.
            HourWeather previous = null;

            for (int i = 0; i < jsonWeeks.length(); ++i) {
                final JSONObject jsonWeek = jsonWeeks.getJSONObject(i);
                final DayWeather dayWeather = DayWeather.fromJson(jsonWeek);
                weather.addDayWeather(dayWeather);
                sr = jsonWeek.getInt("sr");
                ss = jsonWeek.getInt("ss");

                final JSONArray hourlyJsson = jsonWeek.getJSONArray("hly");
                for (int j = 0; j < hourlyJsson.length(); ++j) {
                    final JSONObject hourly = hourlyJsson.getJSONObject(j);
                    final long hourTime = hourly.getInt("u");
                    // Daylight for each hour uses the sr and ss of the day it is listed under.
                    final HourWeather hour = HourWeather.fromJson(hourTime, hourly, hourTime >= sr && hourTime <= ss);
                    final ArrayList<HourWeather> filled = interpolateHours(previous, hour);
                    weather.addHourWeathers(filled);
                    previous = hour;
                }
            }
        }
    }
}
