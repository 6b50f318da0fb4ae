/*
 * Gives BaseClockWidgetProvider the resizeable white layout type, a fixed preview size and a white
 * default digit colour. Apart from the type and the colour, it matches the red resizeable clock.
 */
package com.brivirel.myclockfree.widget.clock.digital.white;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;
import com.brivirel.myclockfree.widget.clock.BaseClockWidgetProvider;

/**
 * The white digital clock that the user may resize; its preview is the 2x2 size scaled by 1.5.
 */
public class DigitalClockWhiteWidgetResizeable extends BaseClockWidgetProvider {

	/**
	 * An instance constant that scales the 2x2 dimensions for the preview size only.
	 */
	private final float SIZE_SCALE_FACTOR = 1.5f;

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.DIGITAL_CLOCK_WHITE_RESIZEABLE;
	}

	@Override
	public int getWidth(Context context) {
		return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_width) * SIZE_SCALE_FACTOR);
	}

	@Override
	public int getHeight(Context context) {
		// The multiplication happens before the halving, and the cast truncates. For example, a
		// 2x2 height of 301 px gives 301 * 1.5 / 2 = 225.75, so 225 px.
		return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_height) * SIZE_SCALE_FACTOR / 2);
	}

	@Override
	protected int getDefaultColor(Context context) {
		return ContextCompat.getColor(context, R.color.digital_white);
	}
}
