package com.brivirel.myclockfree.widget.clock.luxury.silver;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * Resizeable silver luxury clock. It reuses the 4x4 silver class but reports its own widget type
 * and a size of 1.5 times the 2x2 dimensions. It repeats the parent's weekday drawables in the
 * same order.
 */
public class LuxurySilverClockWidgetResizeable extends LuxurySilverClockWidget4x4 {

    /**
     * Private fields are not inherited, so this factor applies only to this class's own overrides;
     * the parent's getWidth and getHeight still use 1.0.
     */
    private final float SIZE_SCALE_FACTOR = 1.5f;

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.LUXURY_SILVER_CLOCK_RESIZEABLE;
    }

    @Override
    public int getWidth(Context context) {
        // For a 2x2 width of 150 px the result is 225; odd widths lose the half pixel to
        // truncation.
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_width) * SIZE_SCALE_FACTOR);
    }

    @Override
    public int getHeight(Context context) {
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_height) * SIZE_SCALE_FACTOR);
    }

    @Override
    protected int[] getDayResIDArray()
    {
        // Same ids in the same Sunday-first order as the parent, so the weekday shown is
        // identical.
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
};
