/*
 * Digital widget in view mode 4, sized getScaledSize(6) by getScaledSize(3). The two returned
 * strings are its deep-link source and its second source label.
 */
package com.brivirel.myclockfree.widget.clock.digital;

import android.graphics.Point;

import com.brivirel.myclockfree.ClockApplication;

public class DigitalClockWidget4x2 extends AbstractDigitalClockWidget {

	public DigitalClockWidget4x2() {
		super(ClockApplication.getAppContext(), 4);
	}

	@Override
	public Point getWidgetSize() {
		return new Point(getScaledSize(6), getScaledSize(3));
	}

	@Override
	public String getDeepLinkSource() {
		return "Alarm Clock Digital";
	}

	@Override
	public String getFacebookSource() {
		return "Widget Digital 4x2";
	}
}
