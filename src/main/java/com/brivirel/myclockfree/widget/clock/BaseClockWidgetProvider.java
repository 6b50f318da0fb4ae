package com.brivirel.myclockfree.widget.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.utils.Utils;
import com.brivirel.myclockfree.widget.WidgetConfig2;
import com.brivirel.myclockfree.widget.WidgetSettings;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * Base of the legacy clock widgets (the WidgetType layouts, configured by
 * ClockWidgetSettingsActivity). The layout keeps the time itself (TextClock digits, AnalogClock
 * hands); the provider applies the widget's settings to it, on the home screen through
 * RemoteViews and in the settings preview on the inflated views, and redraws every minute for the
 * day of week and the next alarm.
 */
public abstract class BaseClockWidgetProvider extends AppWidgetProvider {

	private static final String ACTION_MINUTE = "com.brivirel.myclockfree.widget.clock.MINUTE";

	/** Sunday first, indexed by Time.weekDay; null when the widget shows no day images. */
	protected int[] mDayResIdArray = getDayResIDArray();

	protected int mNextAlarmIconResId = getNextAlarmIconResId();

	/** Set by invalidate(): the next updateView applies the settings even when not forced. */
	private boolean invalid = true;

	public abstract WidgetType getWidgetType();

	public abstract int getWidth(Context context);

	public abstract int getHeight(Context context);

	protected int[] getDayResIDArray() {
		return null;
	}

	protected int getNextAlarmIconResId() {
		return 0;
	}

	/**
	 * The colour of the digits when the settings hold none: opaque ARGB.
	 */
	protected int getDefaultColor(Context context) {
		return ContextCompat.getColor(context, R.color.digital_blue);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_MINUTE.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetType().getLayoutID());
			fillWidget(context, views, new WidgetSettings(context, id), id);
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch != null) {
				views.setOnClickPendingIntent(R.id.size_wrapper, PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			appWidgetManager.updateAppWidget(id, views);
		}
		// redraw at the start of every minute while a widget of this class is placed
		long now = System.currentTimeMillis();
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
				now - now % 60000 + 60000, 60000, getMinuteIntent(context));
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getMinuteIntent(context));
	}

	private PendingIntent getMinuteIntent(Context context) {
		Intent intent = new Intent(context, getClass()).setAction(ACTION_MINUTE);
		return PendingIntent.getBroadcast(context, getClass().getName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Applies the settings to the layout; layoutObject is the widget's RemoteViews or the root
	 * of the inflated preview. Views that the layout lacks are left out.
	 */
	public void fillWidget(Context context, Object layoutObject, WidgetConfig2 config, int widgetId) {
		String format = config.is24HourFormat() ? "HH:mm" : "h:mm";
		setFormat(layoutObject, R.id.time, format);
		setViewVisibility(layoutObject, R.id.am_pm, config.is24HourFormat() ? View.GONE : View.VISIBLE);
		setViewVisibility(layoutObject, R.id.second_tens_discharge, config.isShowSeconds() ? View.VISIBLE : View.GONE);
		setViewVisibility(layoutObject, R.id.day_of_week, config.isShowDayOfWeek() ? View.VISIBLE : View.GONE);

		String nextAlarm = Utils.getNextAlarmString(context);
		setText(layoutObject, R.id.next_alarm_text, nextAlarm);
		setViewVisibility(layoutObject, R.id.next_alarm_panel,
				config.isShowNextAlarm() && nextAlarm.length() > 0 ? View.VISIBLE : View.GONE);

		int color = config.resolveColor(getDefaultColor(context));
		for (int id : new int[] { R.id.time, R.id.am_pm, R.id.second_tens_discharge, R.id.day_of_week_text, R.id.next_alarm_text }) {
			setTextColor(layoutObject, id, color);
		}
		setBackgroundColor(layoutObject, R.id.size_wrapper, config.getAlphaOpacity() << 24);
	}

	/**
	 * The settings changed while the preview is shown: the next updateView applies them.
	 */
	public void invalidate() {
		invalid = true;
	}

	/**
	 * Applies the settings to the preview when forced or invalidated since the last time.
	 */
	public void updateView(Context context, ViewGroup view, WidgetSettings settings, int widgetId, boolean force) {
		if (force || invalid) {
			invalid = false;
			fillWidget(context, view, settings, widgetId);
		}
	}

	protected void setImageViewResId(Object layoutObject, int viewId, int resId) {
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setImageViewResource(viewId, resId);
		} else if (find(layoutObject, viewId) instanceof ImageView) {
			((ImageView) find(layoutObject, viewId)).setImageResource(resId);
		}
	}

	protected void setViewVisibility(Object layoutObject, int viewId, int visibility) {
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setViewVisibility(viewId, visibility);
		} else if (find(layoutObject, viewId) != null) {
			find(layoutObject, viewId).setVisibility(visibility);
		}
	}

	private void setText(Object layoutObject, int viewId, String text) {
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setTextViewText(viewId, text);
		} else if (find(layoutObject, viewId) instanceof TextView) {
			((TextView) find(layoutObject, viewId)).setText(text);
		}
	}

	private void setTextColor(Object layoutObject, int viewId, int color) {
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setTextColor(viewId, color);
		} else if (find(layoutObject, viewId) instanceof TextView) {
			((TextView) find(layoutObject, viewId)).setTextColor(color);
		}
	}

	/** The same pattern in both modes, so the widget's own 24-hour choice wins over the system's. */
	private void setFormat(Object layoutObject, int viewId, String format) {
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setCharSequence(viewId, "setFormat12Hour", format);
			((RemoteViews) layoutObject).setCharSequence(viewId, "setFormat24Hour", format);
		} else if (find(layoutObject, viewId) instanceof TextClock) {
			((TextClock) find(layoutObject, viewId)).setFormat12Hour(format);
			((TextClock) find(layoutObject, viewId)).setFormat24Hour(format);
		}
	}

	private void setBackgroundColor(Object layoutObject, int viewId, int color) {
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setInt(viewId, "setBackgroundColor", color);
		} else if (find(layoutObject, viewId) != null) {
			find(layoutObject, viewId).setBackgroundColor(color);
		}
	}

	private static View find(Object layoutObject, int viewId) {
		return ((View) layoutObject).findViewById(viewId);
	}
}
