/*
 * Holds the silver image choices that the silver luxury clocks share, so each concrete size adds
 * only its own type, dimensions and day images. Each method returns a fixed drawable and keeps no
 * state.
 */
package com.brivirel.myclockfree.widget.clock.luxury.silver;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.clock.luxury.BaseLuxuryWidgetProvider;

/**
 * The images of the silver luxury clocks; the subclasses give the size and the day images.
 */
public abstract class BaseLuxurySilverWidgetProvider extends BaseLuxuryWidgetProvider {

	@Override
	protected int getMinutieArrowResId() {
		return R.drawable.analogue_luxury_silver_arrow_minute;
	}

	@Override
	protected int getHourArrowResId() {
		return R.drawable.analogue_luxury_silver_arrow_hour;
	}

	@Override
	protected int getDialResId() {
		return R.drawable.analogue_luxury_silver_dial;
	}

	@Override
	protected int getCentralDotResId() {
		return R.drawable.analogue_luxury_silver_dot;
	}

	@Override
	protected int getWeekDayBackResId() {
		return R.drawable.analogue_luxury_silver_day_back;
	}
}
