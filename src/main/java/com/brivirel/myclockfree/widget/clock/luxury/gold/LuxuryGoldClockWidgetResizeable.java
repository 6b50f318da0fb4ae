package com.brivirel.myclockfree.widget.clock.luxury.gold;

import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.WidgetType;

/**
 * Gold luxury 4x4 clock that reports its own widget type and a size of 1.5 times the 2x2
 * dimensions; everything else, including drawing, is inherited.
 */
public class LuxuryGoldClockWidgetResizeable extends LuxuryGoldClockWidget4x4  {

    /**
     * This is a private field of its own, separate from any factor in the parent class.
     */
    private final float SIZE_SCALE_FACTOR = 1.5f;

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.LUXURY_GOLD_CLOCK_RESIZEABLE;
    }

    @Override
    public int getWidth(Context context) {
        // For a 2x2 width of 201 px, 201 × 1.5 = 301.5, and the int cast truncates it to 301.
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_width) * SIZE_SCALE_FACTOR);
    }

    @Override
    public int getHeight(Context context) {
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.widget_2x2_height) * SIZE_SCALE_FACTOR);
    }
}
