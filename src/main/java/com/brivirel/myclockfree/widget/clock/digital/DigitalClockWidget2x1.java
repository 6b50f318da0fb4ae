/*
 * Digital widget in view mode 2, sized getScaledSize(4) by getScaledSize(2). The two returned
 * strings are its deep-link source and its second source label.
 */
package com.brivirel.myclockfree.widget.clock.digital;

import android.graphics.Point;

import com.brivirel.myclockfree.ClockApplication;

public class DigitalClockWidget2x1 extends AbstractDigitalClockWidget {

	public DigitalClockWidget2x1() {
		super(ClockApplication.getAppContext(), 2);
	}

	@Override
	public Point getWidgetSize() {
		return new Point(getScaledSize(4), getScaledSize(2));
	}

	@Override
	public String getDeepLinkSource() {
		return "Alarm Clock Digital";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Digital 2x1";
	}
}
