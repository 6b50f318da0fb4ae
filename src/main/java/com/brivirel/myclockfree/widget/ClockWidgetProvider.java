/*
 * Base class for home-screen clock widgets. updateWidget loads this widget's config and the
 * current time, then re-renders only when seconds are shown or the minute has changed since the
 * last render recorded for that widget id. Subclasses supply the size, the drawing into
 * RemoteViews and the deep-link labels, and setLaunchIntent adds a tap action that opens the app.
 * Two static maps are shared by every instance in the process: one cached ClockView per subclass,
 * and the last render time per widget id. config and time are set in updateWidget before
 * shouldRefresh and renderViews read them.
 */
package com.brivirel.myclockfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.ViewUtils;
import com.brivirel.myclockfree.view.ClockView;

import java.util.HashMap;

public abstract class ClockWidgetProvider extends AppWidgetProvider {

	/**
	 * Keyed by subclass, so all widgets of one subclass draw through the same view until
	 * clearCachedViews empties the map.
	 */
	private static HashMap<Class<? extends ClockWidgetProvider>, ClockView> clockViewCache = new HashMap<>();
	/**
	 * Last render time in epoch millis per widget id; getUpdateTime treats a missing entry as 0,
	 * meaning never rendered.
	 */
	private static HashMap<Integer, Long> updateTimeCache = new HashMap<>();


	protected WidgetConfig2 config;
	protected Time time;

	/**
	 * For a multiplier of 4 the dp input is 70*4-30 = 250. The converted pixel value is scaled by
	 * 1.2 and truncated to int.
	 */
	protected static int getScaledSize(int multiplier) {
		return (int) (1.2f * ViewUtils.dpToPixels(70 * multiplier - 30));
	}

	public abstract Point getWidgetSize();

	public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, RemoteViews remoteViews) {

		config = new WidgetConfig2(context, appWidgetId);

		time = new Time();
		time.setToNow();

		// Showing seconds forces a redraw on every call; otherwise shouldRefresh limits redraws to
		// about once per minute.
		if (config.isShowSeconds() || shouldRefresh(appWidgetId)) {
			// Recorded before rendering, so the next call compares against this moment even if
			// drawing fails.
			putUpdateTime(appWidgetId, time.toMillis(true));
			// The last bitmap was handed to the home screen, which may make it immutable: the
			// face draws into a new one.
			if (getCachedView(getClass()) != null) {
				getCachedView(getClass()).destroyDrawingCache();
			}
			renderViews(context, appWidgetId, remoteViews);
			// Runs only inside the branch, so a skipped refresh sends nothing to the home screen.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	protected abstract void renderViews(Context context, int appWidgetId, RemoteViews remoteViews);

	protected void setLaunchIntent(RemoteViews remoteViews) {
		Context context = ClockApplication.getAppContext();
		// With no context or package info, the method returns and no click action is set.
		if (context == null || context.getPackageManager() == null || context.getPackageName() == null) {
			return;
		}

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.putExtra("deep_link_source", "widget(" + getDeepLinkSource() + ")");
			intent.putExtra("deep_link_source_fb", getFacebookSource());

			// Request code 0 and FLAG_UPDATE_CURRENT make every call for this launch intent reuse
			// one PendingIntent and replace its extras. The labels from the most recent call are
			// the ones delivered.
			remoteViews.setOnClickPendingIntent(R.id.clockContainer, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	public abstract String getDeepLinkSource();

	public abstract String getFacebookSource();

	protected static ClockView getCachedView(Class<? extends ClockWidgetProvider> clazz) {
		return clockViewCache.containsKey(clazz) ? clockViewCache.get(clazz) : null;
	}

	protected static void cacheView(Class<? extends ClockWidgetProvider> clazz, ClockView view) {
		clockViewCache.put(clazz, view);
	}

	public static void clearCachedViews() {
		clockViewCache.clear();
	}

	protected static void putUpdateTime(int widgetId, long time) {
		updateTimeCache.put(widgetId, time);
	}

	protected static long getUpdateTime(int widgetId) {
		return updateTimeCache.containsKey(widgetId) ? updateTimeCache.get(widgetId) : 0;
	}

	public static void clearUpdateTimes() {
		updateTimeCache.clear();
	}

	/**
	 * Returns true when no time is stored. Otherwise it returns false when the stored hour and
	 * minute match now, or when now is in second 0. Example: last render at 10:15:30 gives false
	 * at 10:15:59, true at 10:16:05 and false at 10:16:00.
	 */
	protected boolean shouldRefresh(int widgetId) {
		boolean result = true;
		Time t = new Time();
		long updateTime = getUpdateTime(widgetId);
		if (updateTime != 0) {
			t.set(updateTime);

			// Overwrites the shared time field with a fresh reading, which renderViews then uses.
			time.setToNow();
			if ((t.hour == time.hour && t.minute == time.minute) || time.second < 1) {
				result = false;
			}
		}
		return result;
	}
}
