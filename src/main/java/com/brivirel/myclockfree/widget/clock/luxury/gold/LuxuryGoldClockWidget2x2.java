/*
 * Reuses every gold image of LuxuryGoldClockWidget4x4 and changes only the widget type and the
 * preview size, which here is the plain 2x2 dimensions.
 */
package com.brivirel.myclockfree.widget.clock.luxury.gold;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * Gold luxury clock drawn at the 2x2 widget dimensions.
 */
public class LuxuryGoldClockWidget2x2 extends LuxuryGoldClockWidget4x4 {

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.LUXURY_GOLD_CLOCK_2x2;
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
