/*
 * Shared base for weather widget providers; subclasses supply the widget type and fill the views.
 * updateWidget picks the weather or empty layout depending on LocationWeather.isValid and pushes
 * the result to the AppWidgetManager. onUpdate does no drawing itself: it sends each id to
 * WeatherInvalidateService. onEnabled creates locked configs for existing ids, and onDeleted hands
 * the deleted ids to the model.
 */
package com.brivirel.weather.widget.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.data.weather.WidgetConfig;
import com.brivirel.weather.remote.WeatherUpdateActions;

abstract class WeatherWidgetProvider extends AppWidgetProvider
{
	public static final String TAG = WeatherWidgetProvider.class.getSimpleName();

	private static String[] WIDGET_IMAGE_PATHS = new String[] { "external_widget_images", "internal_widget_images" };
	private static String FILE_PROVIDER_AUTHORITY = "com.brivirel.weather.fileprovider";

	public abstract WidgetType getWidgetType();

	public void updateWidget(final Context context, final WidgetConfig cfg, final AppWidgetManager appWidgetManager, RemoteViews views)
	{
		updateWidgetViews(context, cfg, views);
		appWidgetManager.updateAppWidget(cfg.getWidgetId(), views);
	}

	public void updateWidgetViews(final Context context, final WidgetConfig cfg, RemoteViews views)
	{
		// Only the validity check on the config's weather chooses between filled and empty views;
		// both variants reuse the same RemoteViews.
		if (LocationWeather.isValid(cfg.getWeather()))
		{
			fillWeatherViews(context, cfg, views);
		}
		else
		{
			fillEmptyViews(context, cfg, views);
		}
	}

	public abstract void fillWeatherViews(Context context, WidgetConfig cfg, RemoteViews views);

	public abstract void fillEmptyViews(Context context, WidgetConfig cfg, RemoteViews views);

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		WeatherModel.getInstance().saveWidgetIds(appWidgetIds);
	}

	@Override
	public void onEnabled(final Context context)
	{
		super.onEnabled(context);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		final WidgetType type = getWidgetType();
		// Ids are looked up for the provider class mapped from getWidgetType, which can differ
		// from this instance's own class.
		final int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, getWidgetType().getProviderClass()));
		final WeatherModel dbHelper = WeatherModel.getInstance();
		for (int appWidgetId : widgetIds)
		{
			// A new config is created only when removeWidget returns false for the id. It is
			// locked, saved, and followed by an update request for that widget.
			if (!dbHelper.removeWidget(appWidgetId))
			{
				WidgetConfig cfg = new WidgetConfig(appWidgetId, type);
				cfg.setLocked(true);
				dbHelper.saveWidgetConfig(cfg);
				WeatherUpdateActions.requestWidgetUpdate(context, appWidgetId);
			}
		}
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int wId : appWidgetIds)
		{
			// Each widget is redrawn now from the stored data.
			WeatherInvalidateService.invalidateWidget(context, wId);
		}
	}
}
