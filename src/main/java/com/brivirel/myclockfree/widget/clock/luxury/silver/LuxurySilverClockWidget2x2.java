/*
 * Extends the silver 4x4 clock and keeps its images and day array, changing only the widget type
 * and the preview size to the plain 2x2 dimensions.
 */
package com.brivirel.myclockfree.widget.clock.luxury.silver;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * Silver luxury clock drawn at the 2x2 widget dimensions.
 */
public class LuxurySilverClockWidget2x2 extends LuxurySilverClockWidget4x4 {

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.LUXURY_SILVER_CLOCK_2x2;
	}

	@Override
	public int getWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_width);
	}

	@Override
	public int getHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_height);
	}
}
