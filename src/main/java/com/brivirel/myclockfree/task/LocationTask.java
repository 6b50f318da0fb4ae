package com.brivirel.myclockfree.task;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.brivirel.location.LocationHelper;
import com.brivirel.myclockfree.activity.SetLocationActivity;
import com.brivirel.myclockfree.events.WeatherHolder;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.search.ReverseSearch;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.time.TimeManager;

import de.greenrobot.event.EventBus;

/**
 * Finds the city where the device is (a position fix within the timeout, else the cached one, else
 * GeoIP) and posts it as a WeatherHolder; SetLocationActivity lists it. When none is found the
 * holder is empty and SetLocationActivity says it could not detect the location.
 */
public class LocationTask extends AsyncTask<Void, Void, LocationInfo> {

    private final Activity activity;
    private final AppLocale locale;
    private final long timeout;

    public LocationTask(Activity activity, AppLocale locale, long timeout) {
        this.activity = activity;
        this.locale = locale;
        this.timeout = timeout;
    }

    @Override
    protected LocationInfo doInBackground(Void... params) {
        try {
            Location location = new LocationHelper(activity).getLocationWithFallback(timeout);
            if (location != null) {
                LocationInfo position = new LocationInfo(locale, location.getLatitude(), location.getLongitude(), true, TimeManager.getTimeMillis());
                return new ReverseSearch().resolveByCoordinates(locale, position);
            }
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("LocationTask", "detect", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(LocationInfo location) {
        WeatherHolder holder = new WeatherHolder();
        holder.locationInfo = location;
        EventBus.getDefault().post(holder);
        if (location == null && activity instanceof SetLocationActivity) {
            ((SetLocationActivity) activity).createDialog(10003);
        }
    }
}
