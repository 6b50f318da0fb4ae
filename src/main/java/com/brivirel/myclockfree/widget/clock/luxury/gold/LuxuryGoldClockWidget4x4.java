/*
 * Supplies BaseLuxuryWidgetProvider with the gold images of the luxury analogue clock, together
 * with the 4x4 preview size. These images are the dial, the two hands, the centre dot, the
 * day-of-week back and seven day images. LuxuryGoldClockWidget2x2 extends this class so it can
 * reuse the same images.
 */
package com.brivirel.myclockfree.widget.clock.luxury.gold;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;
import com.brivirel.myclockfree.widget.clock.luxury.BaseLuxuryWidgetProvider;

/**
 * Gold luxury clock drawn at the 4x4 widget dimensions.
 */
public class LuxuryGoldClockWidget4x4 extends BaseLuxuryWidgetProvider {

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.LUXURY_GOLD_CLOCK_4x4;
	}

	@Override
	public int getWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_width);
	}

	@Override
	public int getHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_height);
	}

	@Override
	protected int getMinutieArrowResId() {
		return R.drawable.analogue_luxury_gold_arrow_minute;
	}

	@Override
	protected int getHourArrowResId() {
		return R.drawable.analogue_luxury_gold_arrow_hour;
	}

	@Override
	protected int getDialResId() {
		return R.drawable.analogue_luxury_gold_dial;
	}

	@Override
	protected int getCentralDotResId() {
		return R.drawable.analogue_luxury_gold_dot;
	}

	@Override
	protected int getWeekDayBackResId() {
		return R.drawable.analogue_luxury_gold_day_back;
	}

	/**
	 * BaseClockWidgetProvider calls this from its field initializer while the base part is being
	 * constructed, so the method must not read fields of this class. The order must stay Sunday
	 * first, because the array is indexed by Time.weekDay, where 0 is Sunday.
	 */
	@Override
	protected int[] getDayResIDArray() {
		return new int[] {
				R.drawable.analogue_luxury_gold_sun,
				R.drawable.analogue_luxury_gold_mon,
				R.drawable.analogue_luxury_gold_tue,
				R.drawable.analogue_luxury_gold_wed,
				R.drawable.analogue_luxury_gold_thu,
				R.drawable.analogue_luxury_gold_fri,
				R.drawable.analogue_luxury_gold_sat
		};
	}
}
