/*
 * Renders an UltrasonicClock view to a bitmap for this widget. The constructor reuses the view
 * cached under this class, or else builds one in widget mode, sizes it and caches it. renderViews
 * pushes only the week-day and seconds settings from config before rendering, and it adds the
 * launch intent even when rendering fails.
 */
package com.brivirel.myclockfree.widget.clock.futuristic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RemoteViews;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.view.UltrasonicClock;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WidgetFuturistic3x4 extends ClockWidgetProvider {

	protected UltrasonicClock clock;

	public WidgetFuturistic3x4() {
		clock = (UltrasonicClock) getCachedView(WidgetFuturistic3x4.class);
		if (clock == null) {
			clock = new UltrasonicClock(ClockApplication.getAppContext());
			clock.setIsWidget(true);
			Point point = getWidgetSize();
			clock.setSize(point.x, point.y);
			cacheView(WidgetFuturistic3x4.class, clock);
		}
	}

	/**
	 * Both sides use getScaledSize(4), so the cached view is sized square, and only once, when it
	 * is first built.
	 */
	@Override
	public Point getWidgetSize() {
		return new Point(getScaledSize(4), getScaledSize(4));
	}

	@Override
	protected void renderViews(Context context, int widgetId, RemoteViews views) {
		// show week days
		clock.setShowWeekDays(config.isShowDayOfWeek());
		// show seconds
		clock.setShowSeconds(config.isShowSeconds());

		// If getBitmap throws, bitmap stays null and the image view is left without a new image.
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
		return "Alarm Clock Ultrasonic";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Ultrasonic 2x2";
	}
}
