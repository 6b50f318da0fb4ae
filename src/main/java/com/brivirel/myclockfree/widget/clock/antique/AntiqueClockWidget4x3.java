/*
 * Widget that draws the antique face as a bitmap into the launcher's ImageView. The first instance
 * builds a square AntiqueClock and caches it for this class, and later instances reuse it.
 * renderViews applies this widget's seconds, weekday and opacity settings, sets the bitmap and
 * adds the launch action.
 */
package com.brivirel.myclockfree.widget.clock.antique;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RemoteViews;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.view.AntiqueClock;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AntiqueClockWidget4x3 extends ClockWidgetProvider {

	/**
	 * Field initializers run before the constructor body, so a view cached by an earlier instance
	 * is picked up here and not rebuilt.
	 */
	protected AntiqueClock clockView = (AntiqueClock) getCachedView(AntiqueClockWidget4x3.class);

	public AntiqueClockWidget4x3() {
		super();
		if (clockView == null) {
			clockView = new AntiqueClock(ClockApplication.getAppContext());
			clockView.setShowSeconds(false);
			clockView.setShowWeekDays(false);
			clockView.setShowWeekDays(false);
			clockView.setIsWidget(true);
			// Safe to call from the constructor because the size depends only on the static
			// getScaledSize.
			Point p = getWidgetSize();
			clockView.setSize(p.x, p.y);
			cacheView(AntiqueClockWidget4x3.class, clockView);
		}
	}

	@Override
	public Point getWidgetSize() {
		// Both sides use multiplier 4, so the face is square.
		return new Point(getScaledSize(4), getScaledSize(4));
	}

	@Override
	protected void renderViews(Context context, int appWidgetId, RemoteViews remoteViews) {
		// config was loaded by updateWidget just before this method runs, and each call overrides
		// the defaults set in the constructor.
		clockView.setShowSeconds(config.isShowSeconds());
		clockView.setShowWeekDays(config.isShowDayOfWeek());

		clockView.setBackgroundAlpha(config.getAlphaOpacity());

		Bitmap clockBitmap = null;
		try {
			clockBitmap = clockView.getBitmap();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		if (clockBitmap != null) {
			remoteViews.setImageViewBitmap(R.id.clockContainer, clockBitmap);
		}

		setLaunchIntent(remoteViews);
	}

	@Override
	public String getDeepLinkSource() {
		return "Alarm Clock Antique";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Antique 2x2";
	}

}
