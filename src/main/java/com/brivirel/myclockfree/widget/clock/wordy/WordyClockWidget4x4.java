/*
 * Renders a WordyClock view to a bitmap for this widget. The constructor reuses the view cached
 * under this class, or else builds one in widget mode, sizes it and caches it. Each renderViews
 * call sets the color, alarm and background alpha from config onto that shared view. It then
 * renders the view and puts the bitmap and the launch intent into the RemoteViews.
 */
package com.brivirel.myclockfree.widget.clock.wordy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RemoteViews;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.view.WordyClock;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WordyClockWidget4x4 extends ClockWidgetProvider {

	protected WordyClock clock;

	public WordyClockWidget4x4() {
		clock = (WordyClock) getCachedView(WordyClockWidget4x4.class);
		if (clock == null) {
			clock = new WordyClock(ClockApplication.getAppContext());
			clock.setIsWidget(true);
			Point point = getWidgetSize();
			clock.setSize(point.x, point.y);
			cacheView(WordyClockWidget4x4.class, clock);
		}
	}

	@Override
	public Point getWidgetSize() {
		// The widget is taller than it is wide: getScaledSize(3) across by getScaledSize(4) down.
		return new Point(getScaledSize(3), getScaledSize(4));
	}

	@Override
	protected void renderViews(Context context, int widgetId, RemoteViews views) {
		// number color
		clock.setClockColor(config.getDefaultColor());
		// alarm
		if (config.isShowNextAlarm()) {
			clock.setShowAlarm(true);
			clock.setNextAlarm(AlarmController.getInstance().getCachedNearAlarm());
		} else {
			clock.setShowAlarm(false);
		}
		// background
		clock.setBackgroundAlpha(config.getAlphaOpacity());

		Bitmap bitmap = null;
		try {
			bitmap = clock.getBitmap();
		} catch (Exception e) {
			if (bitmap != null)
				bitmap.recycle();
			ThrowableExtension.printStackTrace(e);
		}
		// The image is replaced only when getBitmap returned without throwing. setLaunchIntent
		// still runs after a failure.
		if (bitmap != null)
			views.setImageViewBitmap(R.id.clockContainer, bitmap);

		setLaunchIntent(views);
	}

	@Override
	public String getDeepLinkSource() {
		return "Alarm Clock Wordy";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Wordy 2x2";
	}
}
