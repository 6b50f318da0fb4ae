/*
 * Entry point for all update triggers: it maps each broadcast action to a request for
 * WeatherDataUpdateService carrying the update action, or drops it. Locale changes and forced
 * updates cancel pending alarms and mark the request FORCE, while activity creation cancels them
 * and marks it MAIN_SCREEN. Connectivity changes get through only when a network is connected and
 * a pending retry alarm was cancelled. App start gets through only when no update or retry alarm
 * is pending. Update, retry, boot and any unrecognized actions fall through and start the service
 * unchanged.
 */
package com.brivirel.weather.remote;

import static com.brivirel.weather.remote.WeatherUpdateActions.activityCreatedAction;
import static com.brivirel.weather.remote.WeatherUpdateActions.appStartedAction;
import static com.brivirel.weather.remote.WeatherUpdateActions.cancelRetryUpdate;
import static com.brivirel.weather.remote.WeatherUpdateActions.cancelScheduledUpdates;
import static com.brivirel.weather.remote.WeatherUpdateActions.forceAction;
import static com.brivirel.weather.remote.WeatherUpdateActions.forceExtra;
import static com.brivirel.weather.remote.WeatherUpdateActions.isUpdateScheduled;
import static com.brivirel.weather.remote.WeatherUpdateActions.retryAction;
import static com.brivirel.weather.remote.WeatherUpdateActions.updateAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivirel.weather.config.AppLog;

public class WeatherDataUpdateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent data)
	{
		String action = data.getAction();

		AppLog.debug("WeatherDataUpdateReceiver", "onReceive: " + action);

		Intent intent = new Intent(context, WeatherDataUpdateService.class);
		// if app local has changed cancel all scheduled updates and
		// perform update as soon as possible
		intent.setAction(updateAction);
		if ("com.brivirel.weather.action.APP_LOCALE_CHANGED".equals(action) || forceAction.equals(action))
		{
			cancelScheduledUpdates(context);

			// The category travels as the enum ordinal, so reordering UpdateCategory changes the
			// meaning of values that are already queued.
			intent.putExtra("update_category", UpdateCategory.FORCE.ordinal());
			intent.putExtra(forceExtra, true);
		}
		else
		if (activityCreatedAction.equals(action))
		{
			cancelScheduledUpdates(context);

			intent.putExtra("update_category", UpdateCategory.MAIN_SCREEN.ordinal());
			intent.putExtra(forceExtra, true);
		}
		else
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			// a connectivity change starts the service only when connected
			// and a retry was scheduled
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED)
			{
				// cancelRetryUpdate both tests and cancels, so the retry alarm does not also fire
				// later.
				if (cancelRetryUpdate(context))
				{
					// if there was scheduled retry immediately update weather
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
		}
		else
		if (updateAction.equals(action) || retryAction.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action))
		{

		}
		else
		if (appStartedAction.equals(action))
		{
			// Avoids a second update when an update or retry alarm is already pending.
			if (!isUpdateScheduled(context))
			{

			}
			else
			{
				return;
			}
		}

		AppLog.debug("WeatherDataUpdateReceiver", "startService");
		context.startService(intent);
	}
}
