/*
 * Background worker that refreshes weather data through WakefulIntentService's handleIntent.
 * onStartCommand queues every non-widget intent and sets a static running flag, posting RUNNING on
 * the EventBus. handleIntent refreshes all saved locations and, when widgets are configured, the
 * current-location weather; it then schedules the next regular update on success or a retry on
 * failure, and posts FINISHED once the queue is empty. Widget-added intents bypass the queue: they
 * only resolve the current location and invalidate one widget. onCreate starts the composite
 * location provider and onDestroy stops it, so location lookups work only while the service
 * exists.
 */
package com.brivirel.weather.remote;

import static com.brivirel.weather.remote.WeatherUpdateActions.cancelScheduledUpdates;
import static com.brivirel.weather.remote.WeatherUpdateActions.forceExtra;
import static com.brivirel.weather.remote.WeatherUpdateActions.locationsUpdatedAction;
import static com.brivirel.weather.remote.WeatherUpdateActions.scheduleNextUpdate;
import static com.brivirel.weather.remote.WeatherUpdateActions.scheduleRetry;
import static com.brivirel.weather.remote.WeatherUpdateActions.widgetAddedAction;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.brivirel.weather.data.search.ReverseSearch;
import com.brivirel.weather.data.search.ReverseSearchSource;
import com.brivirel.weather.data.exception.FetchingDataException;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.location.CompositeLocationProvider;
import com.brivirel.weather.support.Base64DecoderException;
import com.brivirel.weather.support.PermissionChecker2;
import com.brivirel.weather.support.WakefulIntentService;
import com.brivirel.weather.time.TimeManager;
import com.brivirel.weather.widget.weather.WeatherInvalidateService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class WeatherDataUpdateService extends WakefulIntentService
{

	/**
	 * Static so that isRunning can be asked without a service instance; isRunning and
	 * updateRunningState both take the class lock around it.
	 */
	private static boolean running = false;

	private CompositeLocationProvider locationProvider;

    private ReverseSearchSource dataSource;

    /**
     * Holds one entry per started non-widget intent; it serves only to tell when the last pending
     * request has been handled.
     */
    private BlockingQueue<Intent> intentQueue = new LinkedBlockingQueue<Intent>();

    public WeatherDataUpdateService()
    {
        super("WeatherDataUpdateService");
    }

    public WeatherDataUpdateService(String name)
    {
        super(name);
    }

    private synchronized void setRunning(boolean running){
        WeatherDataUpdateService.running = running;
    }

    public synchronized static boolean isRunning(){
        return running;
    }

    /**
     * Acts only on transitions: true posts RUNNING only when not yet running, and false posts
     * FINISHED only when running with an empty queue, so overlapping starts give a single
     * RUNNING/FINISHED pair.
     */
    private void updateRunningState(boolean newState){
        synchronized (WeatherDataUpdateService.class){
            if (newState && !running){
                setRunning(true);
                EventBus.getDefault().post(WeatherDataUpdateStatus.RUNNING);
            } else if (newState==false && running && intentQueue.isEmpty()){
                setRunning(false);
                EventBus.getDefault().post(WeatherDataUpdateStatus.FINISHED);
            }
        }
    }

    /**
     * Collapses every failure, whether a missing location or an exception while resolving or
     * loading, into false, so callers only choose between success and retry.
     */
    private boolean updateWeatherForLocation(){
        boolean result;

        try
        {
            LocationInfo gpsLocation = fetchLocationInfo();
            if (gpsLocation != null)
            {
                WeatherModel.getInstance().loadLocationWeather(gpsLocation);

                result = true;
            }
            else result = false;
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);

            result = false;
        }

        return result;
    }

    private LocationInfo fetchLocationInfo() throws FetchingDataException, Base64DecoderException, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException
    {
        LocationInfo result;
        // Without fine-location permission no lookup happens at all and the result is null.
        if (PermissionChecker2.isFineLocationGranted(this))
        {
            // The 60000 ms timeout is used only when no provider in the chain has a location at
            // hand.
            Location newGpsLocation = locationProvider.requestLocation(60000);

            if (newGpsLocation != null)
            {
                LocationInfo locationInfo = new LocationInfo(LocaleDetector.getInstance().getLocale(), newGpsLocation.getLatitude(), newGpsLocation.getLongitude(), true, TimeManager.getTimeMillis());
                // The reverse lookup turns raw coordinates into a named location; null means it
                // could not be resolved.
                locationInfo = dataSource.resolveByCoordinates(LocaleDetector.getInstance().getLocale(), locationInfo);

                if (locationInfo != null)
                {
                    locationInfo.reload();
                    result = locationInfo;
                }
                else result = null;
            }
            else result = null;
        }
        else result = null;

        return result;
    }

	@Override
	protected void handleIntent(Intent intent)
	{
		String action = intent == null ? null : intent.getAction();
                // Force is true only when the extra is present and set to true.
                boolean force = (intent != null && intent.hasExtra(forceExtra)
                && intent.getBooleanExtra(forceExtra, false));

        boolean success = false;
        try
        {
            if (widgetAddedAction.equals(action)){
                Bundle data = intent.getExtras();
                int widgetId = data.getInt("widget_id");

                if (updateWeatherForLocation())
                {
                    WeatherInvalidateService.invalidateWidget(this,widgetId);

                    success = true;
                }
            } else
            {
                success = WeatherModel.getInstance().refreshAllWeather(force);

                if (success)
                {
                    sendBroadcast(new Intent(locationsUpdatedAction));
                }

                if (WeatherModel.getInstance().hasWidgetConfigs())
                {
                    // When refreshing all locations failed, the short-circuit skips the location
                    // update and success stays false.
                    success = success && updateWeatherForLocation();

                    if (success)
                    {
                        sendBroadcast(new Intent(locationsUpdatedAction));
                    }
                }
            }
        }
        catch (Error | Exception e)
        {
            // Errors count as failures too, so the finally block still schedules a retry.
            success = false;

            ThrowableExtension.printStackTrace(e);
        }
        finally
        {
            if (widgetAddedAction.equals(action)){
                if (!success)
                {
                    // should retry
                    cancelScheduledUpdates(this);
                    // A failed widget request clears pending update and retry alarms and arms only
                    // a retry, 10 minutes out.
                    scheduleRetry(this);
                }
            } else{
                // Removes one entry per handled intent, balancing the add in onStartCommand.
                intentQueue.poll();
                if (success)
                {
                    // The same action and FLAG_UPDATE_CURRENT give the same PendingIntent, so
                    // setting the alarm again replaces the pending one instead of stacking a
                    // second.
                    scheduleNextUpdate(this);
                }
                else // should retry
                {
                    scheduleRetry(this);
                }
                // nothing left
                if (intentQueue.isEmpty()){
                    updateRunningState(false);
                }
            }
		}
	}

	@Override
	public void onCreate()
	{
        super.onCreate();

		locationProvider = new CompositeLocationProvider(this);
		locationProvider.start();

		dataSource = new ReverseSearch();

	}

	@Override
	public void onDestroy()
	{
		locationProvider.stop();

		super.onDestroy();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null){
            String action = intent.getAction();
            if (!widgetAddedAction.equals(action)){
                // Queued before super.onStartCommand passes the intent on, so the running flag is
                // set before handleIntent can poll and finish.
                intentQueue.add(intent);
                updateRunningState(true);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
