/*
 * Base for widgets that show a clock. onEnabled starts a repeating RTC alarm that sends
 * WeatherInvalidateService a WIDGET_WITH_CLOCK update every minute. That update leads to
 * updateClockWidget, which refills only the clock views. onDisabled cancels the alarm unless
 * WeatherModel.resetAllWidgets returns true.
 */
package com.brivirel.weather.widget.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.data.weather.WidgetConfig;
import com.brivirel.weather.time.TimeAlarms;

public abstract class ClockWidgetProvider extends WeatherWidgetProvider
{
	public static void scheduleClockAlarm(final Context context)
	{
		final AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		//start of the next full minute
		long textAlarmStartTime = System.currentTimeMillis();
		// Rounds down to the current minute and then adds one. At hh:34:56.789, subtracting 56789
		// ms gives hh:34:00, and the first alarm is at hh:35:00. Uses raw device time, not
		// TimeManager's corrected time.
		textAlarmStartTime -= textAlarmStartTime % TimeAlarms.minuteMillis;
		textAlarmStartTime += TimeAlarms.minuteMillis;

		final PendingIntent pi = createClockUpdateIntent(context);
		// Cancels the matching PendingIntent first, so a repeated call leaves only one repeating
		// alarm.
		mgr.cancel(pi);
		mgr.setRepeating(AlarmManager.RTC, textAlarmStartTime, TimeAlarms.minuteMillis, pi);
	}

	public static void cancelClockAlarm(final Context context)
	{
		final WeatherModel model = WeatherModel.getInstance();
		// The alarm is kept when resetAllWidgets returns true.
		if (!model.resetAllWidgets())
		{
			final AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			mgr.cancel(createClockUpdateIntent(context));
		}
	}

	private static PendingIntent createClockUpdateIntent(final Context context)
	{
		final Intent wIntent = new Intent(context, WeatherInvalidateService.class);
		wIntent.setAction("com.brivirel.weather.widget.UPDATE");
		wIntent.putExtra("widget_type", WidgetType.WIDGET_WITH_CLOCK.code);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the schedule and cancel paths equal
		// PendingIntents, so cancel finds the alarm.
		final PendingIntent pi = PendingIntent.getService(context, 0, wIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	public void updateClockWidget(final Context context, final WidgetConfig cfg, final AppWidgetManager appWidgetManager, RemoteViews views)
	{
		fillClockViews(context, cfg, views);
		appWidgetManager.updateAppWidget(cfg.getWidgetId(), views);
	}

	protected abstract void fillClockViews(Context context, WidgetConfig cfg, RemoteViews views);

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		ClockWidgetProvider.cancelClockAlarm(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
		ClockWidgetProvider.scheduleClockAlarm(context);
	}
}
