package com.brivirel.myclockfree.widget.clock.digital.red;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * The red digital clock that the user may resize; its preview is the 2x2 size scaled by 1.5.
 */
public class DigitalClockRedWidgetResizeable extends DigitalClockRedWidget4x2 {

	private final float SIZE_SCALE_FACTOR = 1.5f;

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.DIGITAL_CLOCK_RED_RESIZEABLE;
	}

	@Override
	public int getWidth(Context context) {
		return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_width) * SIZE_SCALE_FACTOR);
	}

	@Override
	public int getHeight(Context context) {
		return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_height) * SIZE_SCALE_FACTOR / 2);
	}
}
