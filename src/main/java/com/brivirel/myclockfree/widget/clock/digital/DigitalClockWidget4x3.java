/*
 * Gives BaseClockWidgetProvider the blue 4x3 digital layout type and its preview size. The base
 * class does all the filling and the minute redraws, and its blue default digit colour is kept.
 */
package com.brivirel.myclockfree.widget.clock.digital;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;
import com.brivirel.myclockfree.widget.clock.BaseClockWidgetProvider;

/**
 * Legacy blue digital clock, four cells wide and three high.
 */
public class DigitalClockWidget4x3 extends BaseClockWidgetProvider {

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.DIGITAL_CLOCK_BLUE_4X3;
	}

	@Override
	public int getWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_width);
	}

	@Override
	public int getHeight(Context context) {
		// Three quarters of the 4x4 height gives the three-cell height; for example, 400 px
		// becomes 300 px.
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_height) * 3 / 4;
	}
}
