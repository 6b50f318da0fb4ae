/*
 * Shared action names, extras and alarm helpers for the update pipeline. Regular updates and
 * retries are single alarms that broadcast to WeatherDataUpdateReceiver, each identified by its
 * action string with request code 0, so at most one of each kind is pending; the receiver then
 * starts WeatherDataUpdateService. The query and cancel helpers rebuild the same Intent with
 * FLAG_NO_CREATE to find an existing PendingIntent without creating one. Widget requests skip the
 * receiver and start the service directly.
 */
package com.brivirel.weather.remote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivirel.weather.UserSettings;
import com.brivirel.weather.time.TimeAlarms;

public final class WeatherUpdateActions
{
    /**
     * These three are package-private, so only the receiver and service in this package build or
     * match them.
     */
    static String updateAction = "com.brivirel.weather.weatherdataupdater.update";
	static String retryAction = "com.brivirel.weather.weatherdataupdater.update_retry";
	static String forceAction = "com.brivirel.weather.weatherdataupdater.update_force";

    public static String appStartedAction = "com.brivirel.weather.weatherdataupdater.app_started";
    public static String activityCreatedAction = "com.brivirel.weather.weatherdataupdater.activity_created";
    public static String widgetAddedAction = "com.brivirel.weather.weatherdataupdater.widget_added";

    public static String firstLocationChangedAction = "com.brivirel.weather.weatherdataupdater.FIRST_LOCATION_CHANGED";
	public static String firstLocationUpdatedAction = "com.brivirel.weather.weatherdataupdater.FIRST_LOCATION_UPDATED";
	public static String locationUpdatedAction = "com.brivirel.weather.weatherdataupdater.LOCATION_UPDATED";
	public static String locationsUpdatedAction = "com.brivirel.weather.weatherdataupdater.LOCATIONS_UPDATED";
    public static String gpsLocationUpdatedAction = "com.brivirel.weather.weatherdataupdater.GPS_LOCATION_UPDATED";

	public static String databaseIdExtra = "location_database_id";

	public static String forceExtra = "force";

    public static final long updateInterval = TimeAlarms.halfHourMillis;

	private static PendingIntent createReceiverPendingIntent(Context context, String action)
	{
		Intent intent = new Intent(context, WeatherDataUpdateReceiver.class);
		intent.setAction(action);
		// FLAG_UPDATE_CURRENT reuses the PendingIntent that matches this action and component, so
		// rescheduling replaces the earlier alarm rather than adding one.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

    public static void requestWidgetUpdate(Context context, int widgetId){
        Intent updateDataIntent = new Intent(context, WeatherDataUpdateService.class);
        updateDataIntent.setAction(widgetAddedAction);
        updateDataIntent.putExtra("widget_id", widgetId);
        context.startService(updateDataIntent);
    }

	private static void scheduleAlarm(Context context, long updateDelay, PendingIntent pendingIntent)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Turns the relative delay into an absolute elapsed-realtime trigger; for example, a
		// 600000 ms retry set at elapsedRealtime 5000000 fires at 5600000. ELAPSED_REALTIME does
		// not wake the device, so an alarm that falls due during sleep is delivered on the next
		// wake.
		long delay = updateDelay + SystemClock.elapsedRealtime();
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, delay, pendingIntent);
	}

	static boolean isUpdateScheduled(Context context)
	{
        boolean result = false;
		Intent intent = new Intent(context, WeatherDataUpdateReceiver.class);
		intent.setAction(updateAction);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so non-null here
		// means an update alarm is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        result = pendingIntent != null;
        if (!result){
            intent.setAction(retryAction);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            result = pendingIntent != null;
        }
		return result;
	}


	/**
	 * Cancelling each PendingIntent keeps its alarm from delivering and makes later FLAG_NO_CREATE
	 * lookups return null, which isUpdateScheduled relies on.
	 */
	static void cancelScheduledUpdates(Context context)
	{
        Intent intent = new Intent(context, WeatherDataUpdateReceiver.class);
        intent.setAction(updateAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null)
            pendingIntent.cancel();

        intent.setAction(retryAction);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null)
            pendingIntent.cancel();
	}

	/**
	 * Returns true only when a retry was pending, and consumes that retry in the same step.
	 */
	static boolean cancelRetryUpdate(Context context)
	{
		boolean result;
        Intent intent = new Intent(context, WeatherDataUpdateReceiver.class);
        intent.setAction(retryAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null){
            pendingIntent.cancel();
            result = true;
        } else
            result = false;

		return result;
	}

	static void scheduleNextUpdate(Context context)
	{
		// The delay comes from user settings, not from updateInterval.
		long nextUpdateInterval = UserSettings.getInstance().getUpdateIntervalMillis();

		PendingIntent pendingIntent = createReceiverPendingIntent(context, updateAction);

		scheduleAlarm(context, nextUpdateInterval, pendingIntent);
	}

	static void scheduleRetry(Context context)
	{
		PendingIntent pendingIntent = createReceiverPendingIntent(context, retryAction);

        // Retries fire 600000 ms, or 10 minutes, after scheduling.
        scheduleAlarm(context, 600000L, pendingIntent);
	}

    public static void notifyAppStarted(Context context)
	{
		// Skipped while the service reports running, since that run arms the next alarm itself.
		if (!WeatherDataUpdateService.isRunning())
        {
            Intent updateDataIntent = new Intent(context, WeatherDataUpdateReceiver.class);
            updateDataIntent.setAction(appStartedAction);
            context.sendBroadcast(updateDataIntent);
        }
	}
}
