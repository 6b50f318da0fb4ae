/*
 * Routes broadcasts to widget redraws. App-wide triggers redraw every widget: locale change, user
 * unlock, the quarter-hour INVALIDATE_DATA from TimeAlarms, and the locations-updated action. A
 * single location update redraws only that location's widgets. Any other action reschedules the
 * clock alarm when the model allows, then redraws every widget.
 */
package com.brivirel.weather.widget.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.remote.WeatherUpdateActions;

public class WeatherWidgetReceiver extends BroadcastReceiver
{
	public static void scheduleClockIfEnabled(Context context)
	{
		final WeatherModel model = WeatherModel.getInstance();
		if (model.resetAllWidgets())
		{
			ClockWidgetProvider.scheduleClockAlarm(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.brivirel.weather.action.APP_LOCALE_CHANGED".equals(action) || Intent.ACTION_USER_PRESENT.equals(action)
				|| "com.brivirel.weather.time.INVALIDATE_DATA".equals(action) || WeatherUpdateActions.locationsUpdatedAction.equals(action))
		{
			WeatherInvalidateService.invalidateWidgets(context);
		}
		else
		{
			if (WeatherUpdateActions.firstLocationUpdatedAction.equals(action) || WeatherUpdateActions.locationUpdatedAction.equals(action))
			{
				// A missing id extra gives -1. That location's widgets are redrawn only when
				// removeWidgetsOfLocation returns true.
				long feedId = intent.getLongExtra(WeatherUpdateActions.databaseIdExtra, -1);
				if (WeatherModel.getInstance().removeWidgetsOfLocation(feedId))
				{
					WeatherInvalidateService.invalidateFeed(context, feedId);
				}
			}
			else
			{
				// The clock alarm is rescheduled only when resetAllWidgets returns true.
				scheduleClockIfEnabled(context);
				WeatherInvalidateService.invalidateWidgetType(context, WidgetType.WIDGET_ALL);
			}
		}
	}
}
