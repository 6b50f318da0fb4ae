/*
 * White digital widget in view mode 5, which the base class draws in the white color instead of
 * blue. It is sized getScaledSize(6) by getScaledSize(3) and returns the same label strings as
 * DigitalClockWidget4x2.
 */
package com.brivirel.myclockfree.widget.clock.digital.white;

import android.graphics.Point;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.widget.clock.digital.AbstractDigitalClockWidget;

public class DigitalClockWhiteWidget4x2 extends AbstractDigitalClockWidget {

	public DigitalClockWhiteWidget4x2() {
		super(ClockApplication.getAppContext(), 5);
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
