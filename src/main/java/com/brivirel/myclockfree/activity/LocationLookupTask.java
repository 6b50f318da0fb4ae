/*
 * Loads the weather of one chosen location on a background thread while a progress dialog is
 * shown, then reports back on the main thread. onPreExecute shows the dialog, doInBackground does
 * the load and records the update time, and onPostExecute dismisses the dialog, posts the event
 * and finishes the activity. Any failure is caught and logged inside doInBackground, so
 * onPostExecute runs in every case.
 */
package com.brivirel.myclockfree.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.LocationChangedEvent;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.WeatherModel;

import de.greenrobot.event.EventBus;

/**
 * Makes the city picked in SetLocationActivity the weather location by loading its weather, then
 * posts LocationChangedEvent and closes the picker. A failed load closes it too, with the old
 * location kept.
 */
class LocationLookupTask extends AsyncTask<LocationInfo, Void, Void> {

    private final SetLocationActivity activity;
    private final ProgressDialog progressDialog;

    LocationLookupTask(Context context, SetLocationActivity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.searching));
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(LocationInfo... locations) {
        try {
            // Only the first argument is used; an empty argument array throws here and is caught
            // below like any load failure.
            WeatherModel.getInstance().loadLocationWeather(locations[0]);
            // Reached only when the load did not throw, so a failed lookup leaves the previous
            // update time stored.
            ClockApplication.getSharedStorage().setWeatherUpdateTime(TimeUtils.now());
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("LocationLookupTask", "loadLocationWeather", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        // Posted even after a failed load; listeners then find the old location still in the
        // weather model.
        EventBus.getDefault().post(new LocationChangedEvent());
        activity.finish();
    }
}
