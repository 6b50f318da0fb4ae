/*
 * Replaces the base class's view-by-view filling with a single bitmap. Each fill builds a
 * WordyClock and sizes it to the preview dimensions. It then passes in the colour, next-alarm and
 * background settings and renders the clock into the clockContainer image. The base provider's
 * minute broadcast calls onUpdate, which calls this fillWidget, so the bitmap is rebuilt each
 * minute.
 */
package com.brivirel.myclockfree.widget.clock.wordy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.view.WordyClock;
import com.brivirel.myclockfree.widget.WidgetConfig2;
import com.brivirel.myclockfree.widget.WidgetType;
import com.brivirel.myclockfree.widget.clock.BaseClockWidgetProvider;

/**
 * Legacy wordy clock, four cells wide and three high: the words face drawn to a bitmap on every
 * (minute) update.
 */
public class WordyClockWidget4x3 extends BaseClockWidgetProvider {

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.WORDY_CLOCK_4X3;
	}

	@Override
	public int getWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_width);
	}

	@Override
	public int getHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_height) * 3 / 4;
	}

	@Override
	public void fillWidget(Context context, Object layoutObject, WidgetConfig2 config, int widgetId) {
		// A new clock is built on every call, so no drawing state carries over from one widget id
		// or update to the next.
		WordyClock clock = new WordyClock(context);
		clock.setIsWidget(true);
		clock.setSize(getWidth(context), getHeight(context));
		// Takes config.getDefaultColor() directly instead of resolveColor with the provider
		// default, which the base fillWidget uses.
		clock.setClockColor(config.getDefaultColor());
		clock.setShowAlarm(config.isShowNextAlarm());
		// The alarm comes from the controller's cached value, not from Utils.getNextAlarmString,
		// which the base class reads.
		clock.setNextAlarm(AlarmController.getInstance().getCachedNearAlarm());
		clock.setBackgroundAlpha(config.getAlphaOpacity());
		Bitmap bitmap = clock.getBitmap();
		// Takes this branch for the home-screen RemoteViews. Otherwise layoutObject is treated as
		// the inflated preview View, and it must contain an ImageView with the id clockContainer
		// or the cast fails.
		if (layoutObject instanceof RemoteViews) {
			((RemoteViews) layoutObject).setImageViewBitmap(R.id.clockContainer, bitmap);
		} else {
			((ImageView) ((View) layoutObject).findViewById(R.id.clockContainer)).setImageBitmap(bitmap);
		}
	}
}
