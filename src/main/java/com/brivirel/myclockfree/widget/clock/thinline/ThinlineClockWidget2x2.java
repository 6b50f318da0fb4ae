/*
 * Renders a cached ThinlineClock view to a bitmap for this widget. The constructor reuses the view
 * stored under this class, or else builds one in widget mode, sizes it and caches it. Each
 * renderViews call copies the seconds, week-day, alarm and background-alpha settings from config
 * onto that shared view. It then draws the view and puts the bitmap and the launch intent into the
 * RemoteViews.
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

public class ThinlineClockWidget2x2 extends ClockWidgetProvider {

	private ThinlineClock clock;

	/**
	 * The class literal is the cache key, so this widget and ThinlineClockWidget4x3 keep separate
	 * ThinlineClock instances. Both are given the same getScaledSize(4) square size.
	 */
	public ThinlineClockWidget2x2() {
		clock = (ThinlineClock) getCachedView(ThinlineClockWidget2x2.class);
		if (clock == null) {
			clock = new ThinlineClock(ClockApplication.getAppContext());
			clock.setIsWidget(true);
			Point point = getWidgetSize();
			clock.setSize(point.x, point.y);
			cacheView(ThinlineClockWidget2x2.class, clock);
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

		// A rendering exception is printed and ignored, and the image is set only for a non-null
		// bitmap.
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
		return "Alarm Clock Thinline";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Thinline 2x2";
	}
}
