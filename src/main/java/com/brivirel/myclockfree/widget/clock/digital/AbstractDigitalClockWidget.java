/*
 * Draws a DigitalClock view into a bitmap for home-screen widgets whose view mode and size come
 * from each subclass. The constructor reuses the view cached under the concrete class, and only on
 * a miss does it build one, set its mode and size and cache it. Because of that cache, every
 * instance of one subclass shares a single view. renderViews copies the current config onto that
 * shared view, renders it and puts the bitmap and a launch intent into the RemoteViews.
 */
package com.brivirel.myclockfree.widget.clock.digital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.view.ClockView;
import com.brivirel.myclockfree.view.DigitalClock;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class AbstractDigitalClockWidget extends ClockWidgetProvider {

	protected DigitalClock clock;

	/**
	 * The cache key is getClass(), so each subclass gets its own view. Mode and size are applied
	 * only when the view is first built, not on later constructions.
	 */
	public AbstractDigitalClockWidget(Context context, int mode) {
		clock = (DigitalClock) getCachedView(getClass());
		if (clock == null) {
			clock = new DigitalClock(context);
			clock.setViewMode(mode);
			Point point = getWidgetSize();
			clock.setSize(point.x, point.y);
			cacheView(getClass(), clock);
		}
	}

	@Override
	protected void renderViews(Context context, int widgetId, RemoteViews views) {
		// Blue is the base color unless the view is in mode 5. The chosen color is passed through
		// config.resolveColor rather than used as is.
		int defaultColor = ContextCompat.getColor(context, R.color.digital_blue);
		// view mode 5 is the white variant
		int color = (clock.getViewMode() == 5) ? ContextCompat.getColor(context, R.color.digital_white) : defaultColor;
		// number color
		clock.setClockColor(config.resolveColor(color));
		// show seconds
		clock.setShowSeconds(config.isShowSeconds());
		// show alarm
		if (config.isShowNextAlarm()) {
			clock.setShowAlarm(true);
			clock.setNextAlarm(AlarmController.getInstance().getCachedNearAlarm());
		} else {
			clock.setShowAlarm(true); // show alarm date in any case
			clock.setNextAlarm(null);
		}
		// show week days
		clock.setShowWeekDays(config.isShowDayOfWeek());
		// 24-hour
		clock.setHourMode(config.is24HourFormat() ? ClockView.HOUR_MODE_24H : ClockView.HOUR_MODE_12H);
		// background
		clock.setBackgroundAlpha(config.getAlphaOpacity());

		// Any exception from rendering is printed and swallowed. The image view is updated only
		// when a bitmap came back, but the launch intent is attached either way.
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
}
