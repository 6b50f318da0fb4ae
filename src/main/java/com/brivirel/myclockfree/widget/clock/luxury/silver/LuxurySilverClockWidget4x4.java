package com.brivirel.myclockfree.widget.clock.luxury.silver;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * Silver luxury clock at 4x4 size. It reports its widget type, returns the 4x4 dimensions
 * unscaled, and lists the silver weekday drawables; the drawing itself is inherited from the
 * silver and luxury base providers.
 */
public class LuxurySilverClockWidget4x4 extends BaseLuxurySilverWidgetProvider
{
	/**
	 * A factor of 1.0 leaves the dimension unchanged, but the product still passes through a float
	 * before the int cast.
	 */
	private final float SIZE_SCALE_FACTOR = 1.0f;

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.LUXURY_SILVER_CLOCK_4x4;
	}

	@Override
	public int getWidth(Context context) {
		return (int)(context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_width)*SIZE_SCALE_FACTOR);
	}

	@Override
	public int getHeight(Context context) {
		return (int)(context.getResources().getDimensionPixelSize(R.dimen.widget_4x4_height)*SIZE_SCALE_FACTOR);
	}
	
	@Override
	protected int[] getDayResIDArray()
	{
		// Seven ids in Sunday-to-Saturday order, matching Time.weekDay values 0 to 6; a new array
		// is built on every call.
		return new int[] {
				R.drawable.analogue_luxury_silver_sun,
				R.drawable.analogue_luxury_silver_mon,
				R.drawable.analogue_luxury_silver_tue,
				R.drawable.analogue_luxury_silver_wed,
				R.drawable.analogue_luxury_silver_thu,
				R.drawable.analogue_luxury_silver_fri,
				R.drawable.analogue_luxury_silver_sat
				};
	}
}
