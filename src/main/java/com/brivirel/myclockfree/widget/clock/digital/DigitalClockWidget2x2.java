/*
 * Digital widget in view mode 3, square at getScaledSize(4) by getScaledSize(4). The two returned
 * strings are its deep-link source and its second source label.
 */
package com.brivirel.myclockfree.widget.clock.digital;

import android.graphics.Point;

import com.brivirel.myclockfree.ClockApplication;

public class DigitalClockWidget2x2 extends AbstractDigitalClockWidget {

	public DigitalClockWidget2x2() {
		super(ClockApplication.getAppContext(), 3);
	}

	@Override
	public Point getWidgetSize() {
		return new Point(getScaledSize(4), getScaledSize(4));
	}

	@Override
	public String getDeepLinkSource() {
		return "Alarm Clock Digital";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Digital 2x2";
	}
}
