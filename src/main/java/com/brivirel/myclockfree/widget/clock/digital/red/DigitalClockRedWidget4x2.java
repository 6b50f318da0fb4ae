/*
 * Gives BaseClockWidgetProvider the red 4x2 layout type, its preview size and a red default digit
 * colour. DigitalClockRedWidgetResizeable inherits this colour and overrides only the type and the
 * size.
 */
package com.brivirel.myclockfree.widget.clock.digital.red;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;
import com.brivirel.myclockfree.widget.clock.BaseClockWidgetProvider;

/**
 * Legacy red digital clock on the 4x2 digital layout.
 */
public class DigitalClockRedWidget4x2 extends BaseClockWidgetProvider {

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.DIGITAL_CLOCK_RED_4X2;
	}

	@Override
	public int getWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_width);
	}

	@Override
	public int getHeight(Context context) {
		// Half the 4x4 height gives two cells; for example, 400 px becomes 200 px.
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_height) / 2;
	}

	@Override
	protected int getDefaultColor(Context context) {
		// fillWidget falls back to this colour only when the widget's settings hold none.
		return ContextCompat.getColor(context, R.color.digital_red);
	}
}
