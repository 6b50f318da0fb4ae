package com.brivirel.myclockfree.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationInfoLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A city search of SetLocationActivity. The answer is a JSON array of locations in the form that
 * AccuWeatherLocationParser reads; the host of the URL is replaced by weather.server.url when set.
 */
public class LocationRequest extends Request<ArrayList<LocationInfo>> {

    public static final String TAG = "LocationRequest";

    private final AppLocale locale;
    private final Response.Listener<ArrayList<LocationInfo>> listener;

    /**
     * Every provider's answer is read the same way; autocomplete answers lack coordinates, which
     * the parser then leaves unset.
     */
    public LocationRequest(String url, WeatherProvider provider, boolean autocomplete, AppLocale locale,
                           Response.Listener<ArrayList<LocationInfo>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, WeatherApp.getServerUrl(url), errorListener);
        this.locale = locale;
        this.listener = listener;
    }

    @Override
    protected Response<ArrayList<LocationInfo>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONArray found = new JSONArray(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(LocationInfoLoader.parseAll(locale, found), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ArrayList<LocationInfo> response) {
        listener.onResponse(response);
    }
}
