/*
 * Renders its own cached ThinlineClock view to a bitmap, following the same steps as the 2x2
 * variant. It differs only in its cache key and its returned label strings. The constructor
 * creates, sizes and caches a view in widget mode only when none is cached for this class. Each
 * renderViews call copies the config settings onto the view, renders it and adds the launch intent
 * whether or not a bitmap was produced.
 */
package com.brivirel.myclockfree.widget.clock.thinline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RemoteViews;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.view.ThinlineClock;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ThinlineClockWidget4x3 extends ClockWidgetProvider {

	private ThinlineClock clock;

	/**
	 * The size is taken from getWidgetSize, which returns getScaledSize(4) for both width and
	 * height. It is applied once, when the view is first built and cached.
	 */
	public ThinlineClockWidget4x3() {
		clock = (ThinlineClock) getCachedView(ThinlineClockWidget4x3.class);
		if (clock == null) {
			clock = new ThinlineClock(ClockApplication.getAppContext());
			clock.setIsWidget(true);
			Point point = getWidgetSize();
			clock.setSize(point.x, point.y);
			cacheView(ThinlineClockWidget4x3.class, clock);
		}
	}

	@Override
	public Point getWidgetSize() {
		return new Point(getScaledSize(4), getScaledSize(4));
	}

	@Override
	protected void renderViews(Context context, int widgetId, RemoteViews views) {
		// show seconds
		clock.setShowSeconds(config.isShowSeconds());
		// show week days
		clock.setShowWeekDays(config.isShowDayOfWeek());

		// alarm
		if (config.isShowNextAlarm()) {
			clock.setShowAlarm(true);
			clock.setNextAlarm(AlarmController.getInstance().getCachedNearAlarm());
		} else {
			clock.setShowAlarm(false);
		}
		// background
		clock.setBackgroundAlpha(config.getAlphaOpacity());

		// Exceptions from drawing are printed and swallowed, and the RemoteViews image changes
		// only when a bitmap came back.
		Bitmap bitmap = null;
		try {
			bitmap = clock.getBitmap();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		if (bitmap != null)
			views.setImageViewBitmap(R.id.clockContainer, bitmap);

		setLaunchIntent(views);
	}

	@Override
	public String getDeepLinkSource() {
		return "Alarm Clock Thinline Transparent";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Thinline 4x3";
	}
}
