/*
 * Redraws weather widgets on the service worker thread. The static invalidate methods start it
 * with a feed_id, widget_id or widget_type extra. handleIntent checks them in that priority order
 * and loads the matching WidgetConfig list from WeatherModel. updateWidgetConfigs then reuses or
 * creates RemoteViews and passes them to the type's provider. Any failure schedules a retry
 * broadcast 10 seconds later.
 */
package com.brivirel.weather.widget.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.data.weather.WidgetConfig;
import com.brivirel.weather.support.WakefulIntentService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeatherInvalidateService extends WakefulIntentService
{
	/**
	 * Keyed by widget id and held weakly so the GC can drop the views. Only views taken from this
	 * cache can get the text-only clock update, because a partial update refills just the clock
	 * part.
	 */
	private static SparseArray<WeakReference<RemoteViews>> remoteViewsCache = new SparseArray<WeakReference<RemoteViews>>(4);

	public WeatherInvalidateService()
	{
		super("WeatherInvalidateService");
	}

	public static void invalidateAllWidgets()
	{
		invalidateWidgetType(WeatherApp.getAppContext(), WidgetType.WIDGET_ALL);
	}

	public static void invalidateWidget(final Context context, final int wId)
	{
		prepareWakeLock(context);
		Intent i = new Intent(context, WeatherInvalidateService.class);
		i.putExtra("widget_id", wId);
		context.startService(i);
	}

	public static void invalidateFeed(final Context context, final long databaseId)
	{
		prepareWakeLock(context);
		Intent i = new Intent(context, WeatherInvalidateService.class);
		i.putExtra("feed_id", databaseId);
		context.startService(i);
	}

	public static void invalidateWidgetType(final Context context, final WidgetType type)
	{
		prepareWakeLock(context);
		Intent i = new Intent(context, WeatherInvalidateService.class);
		i.putExtra("widget_type", type.code);
		context.startService(i);
	}

	private void updateWidgetConfigs(final Context context, final List<WidgetConfig> configs, final WeatherModel model, final boolean textOnly)
	{
		final AppWidgetManager wm = AppWidgetManager.getInstance(context);

		//once a full update is forced it stays for the remaining configs
		boolean partialUpdate = textOnly;
		for (WidgetConfig cfg : configs)
		{
			final WidgetType type = cfg.getType();

			// A widget the AppWidgetManager no longer knows has its config reset in the model and
			// is not drawn.
			if (wm.getAppWidgetInfo(cfg.getWidgetId()) == null)
			{
				model.resetWidget(cfg.getWidgetId());
			}
			else
			{
				//try to get stored views
				RemoteViews views = null;
				WeakReference<RemoteViews> viewsRef = remoteViewsCache.get(cfg.getWidgetId());
				if (viewsRef != null)
				{
					views = viewsRef.get();
					// Removes the cleared reference so the append below stores the fresh one.
					if (views == null) remoteViewsCache.delete(cfg.getWidgetId());
				}

				//unable get stored -> create
				//this will force full update
				if (views == null)
				{
					views = new RemoteViews(context.getPackageName(), type.getLayoutId());
					viewsRef = new WeakReference<RemoteViews>(views);
					remoteViewsCache.append(cfg.getWidgetId(), viewsRef);

					// New views carry no earlier content, so a full update is forced. The flag is
					// not restored for the configs that follow.
					partialUpdate = false;
				}

				WeatherWidgetProvider wwp = null;
				try
				{
					// The provider is built by reflection from its public no-arg constructor. Any
					// reflection failure skips this config without drawing it.
					wwp = type.getProviderClass().getConstructor().newInstance();
				}
				catch (Exception e)
				{
					continue;
				}

				// A partial update fills BASIC data. Otherwise isCustomLayout decides, and since
				// it always returns false, full updates fill CURRENT_WEATHER.
				model.fillWeatherData(cfg.getWeather(), partialUpdate ? LocationWeather.DataFillPolicy.BASIC
						: type.isCustomLayout() ? LocationWeather.DataFillPolicy.FULL_FORECAST
						: LocationWeather.DataFillPolicy.CURRENT_WEATHER);
				// The partial path casts to ClockWidgetProvider. partialUpdate starts true only
				// when updateWidgetType is called with WIDGET_WITH_CLOCK.
				if (partialUpdate)
				{
					((ClockWidgetProvider)wwp).updateClockWidget(context, cfg, wm, views);
				}
				else
				{
					wwp.updateWidget(context, cfg, wm, views);
				}
			}
		}
	}

	public static void invalidateWidgets(final Context context)
	{
		invalidateWidgetType(context, WidgetType.WIDGET_ALL);
	}

	private void updateWidget(final Context context, final int wId)
	{
		final WeatherModel model = WeatherModel.getInstance();
		final WidgetConfig cfg = WeatherModel.getInstance().getWidgetConfig(wId);
		if (cfg != null)
		{
			final List<WidgetConfig> configs = new ArrayList<WidgetConfig>(1);
			configs.add(cfg);
			updateWidgetConfigs(context, configs, model, false);
		}
	}

	public static void scheduleWidgetUpdate(final Context context, final long timeDelta)
	{
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent("com.brivirel.weather.widget.ACTION_UPDATE_WEATHER_WIDGETS");
		// FLAG_CANCEL_CURRENT with request code 0 replaces any pending retry, so repeated failures
		// leave one single-shot alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + timeDelta, pi);
	}

	private void updateWidgetType(final Context context, final WidgetType type)
	{
		final WeatherModel model = WeatherModel.getInstance();
		final List<WidgetConfig> configs = model.getWidgetConfigsByType(type);
		if (configs != null && configs.size() != 0)
		{
			// Only the WIDGET_WITH_CLOCK type, the one the minute alarm sends, asks for a
			// text-only update.
			updateWidgetConfigs(context, configs, model, type == WidgetType.WIDGET_WITH_CLOCK);
		}
	}

	private void updateFeedWidgets(final Context context, final long databaseId)
	{
		final WeatherModel model = WeatherModel.getInstance();
		final List<WidgetConfig> configs = model.getWidgetConfigs(databaseId);
		if (configs != null && configs.size() != 0)
		{
			updateWidgetConfigs(context, configs, model, false);
		}
	}

	/* (non-Javadoc)
	 * @see com.brivirel.weather.support.WakefulIntentService#handleIntent(android .content.Intent)
	 */
	@Override
	protected void handleIntent(final Intent intent)
	{
		try
		{
			// Unknown codes become WIDGET_ALL, and so does an intent with no type extra.
			WidgetType wType = intent.hasExtra("widget_type") ? WidgetType.fromCode(intent.getIntExtra("widget_type", WidgetType.WIDGET_ALL.code))
					: WidgetType.WIDGET_ALL;
			if (intent.hasExtra("feed_id"))
			{
				// feed_id wins over widget_id and widget_type. The -1 default is never used
				// because hasExtra was checked first.
				updateFeedWidgets(this, intent.getLongExtra("feed_id", -1));
			}
			else
			{
				if (intent.hasExtra("widget_id"))
				{
					updateWidget(this, intent.getIntExtra("widget_id", -1));
				}
				else
				{
					updateWidgetType(this, wType);
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			// On OutOfMemoryError, a GC is requested and the redraw is retried through the
			// broadcast in 10 seconds. The superclass still releases the WakeLock afterwards.
			System.gc();
			scheduleWidgetUpdate(this, 10000);
		}
		catch (Exception e)
		{
			Log.e("WeatherInvalidateService", e.getMessage(), e);
			scheduleWidgetUpdate(this, 10000);
		}
	}
}
