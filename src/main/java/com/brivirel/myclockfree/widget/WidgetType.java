/*
 * Lists the clock widget kinds and pairs each with a layout resource id and the AppWidgetProvider
 * subclass that handles it. Several entries share a layout: the white and red digital clocks reuse
 * the blue 4x2 layout, and the resizeable luxury clocks reuse the 4x4 layouts. CLOCK_WIDGET_ALL is
 * a catch-all that uses the base provider. fromString falls back to it for unknown names, and
 * workingValues leaves it out.
 */
package com.brivirel.myclockfree.widget;

import android.appwidget.AppWidgetProvider;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.widget.clock.BaseClockWidgetProvider;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget2x1;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget2x2;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget4x2;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget4x3;
import com.brivirel.myclockfree.widget.clock.digital.red.DigitalClockRedWidget4x2;
import com.brivirel.myclockfree.widget.clock.digital.red.DigitalClockRedWidgetResizeable;
import com.brivirel.myclockfree.widget.clock.digital.white.DigitalClockWhiteWidget4x2;
import com.brivirel.myclockfree.widget.clock.digital.white.DigitalClockWhiteWidgetResizeable;
import com.brivirel.myclockfree.widget.clock.luxury.gold.LuxuryGoldClockWidget2x2;
import com.brivirel.myclockfree.widget.clock.luxury.gold.LuxuryGoldClockWidget4x4;
import com.brivirel.myclockfree.widget.clock.luxury.gold.LuxuryGoldClockWidgetResizeable;
import com.brivirel.myclockfree.widget.clock.luxury.silver.LuxurySilverClockWidget2x2;
import com.brivirel.myclockfree.widget.clock.luxury.silver.LuxurySilverClockWidget4x4;
import com.brivirel.myclockfree.widget.clock.luxury.silver.LuxurySilverClockWidgetResizeable;
import com.brivirel.myclockfree.widget.clock.thinline.ThinlineClockWidget2x2;
import com.brivirel.myclockfree.widget.clock.thinline.ThinlineClockWidget4x3;
import com.brivirel.myclockfree.widget.clock.wordy.WordyClockWidget4x3;
import com.brivirel.myclockfree.widget.clock.wordy.WordyClockWidget4x4;

import java.util.ArrayList;
import java.util.List;

public enum WidgetType {
        DIGITAL_CLOCK_BLUE_2X1(       R.layout.widget_digital_blue_layout_2x1, DigitalClockWidget2x1.class),
        DIGITAL_CLOCK_BLUE_2X2(       R.layout.widget_digital_blue_layout_2x2, DigitalClockWidget2x2.class),
        DIGITAL_CLOCK_BLUE_4X2(       R.layout.widget_digital_blue_layout_4x2, DigitalClockWidget4x2.class),
        DIGITAL_CLOCK_BLUE_4X3(       R.layout.widget_digital_blue_layout_4x3, DigitalClockWidget4x3.class),
        DIGITAL_CLOCK_WHITE_4X2(      R.layout.widget_digital_blue_layout_4x2, DigitalClockWhiteWidget4x2.class),
        DIGITAL_CLOCK_WHITE_RESIZEABLE(      R.layout.widget_digital_blue_layout_4x2, DigitalClockWhiteWidgetResizeable.class),
        DIGITAL_CLOCK_RED_4X2(      R.layout.widget_digital_blue_layout_4x2, DigitalClockRedWidget4x2.class),
        DIGITAL_CLOCK_RED_RESIZEABLE(      R.layout.widget_digital_blue_layout_4x2, DigitalClockRedWidgetResizeable.class),
        THINLINE_CLOCK_2X2(           R.layout.widget_analog_thinline_2x2,     ThinlineClockWidget2x2.class),
        THINLINE_CLOCK_4X3(           R.layout.widget_analog_thinline_4x3,     ThinlineClockWidget4x3.class),
        WORDY_CLOCK_4X3(           R.layout.widget_words_layout_4x3,     WordyClockWidget4x3.class),
        WORDY_CLOCK_4X4(           R.layout.widget_words_layout_4x4,     WordyClockWidget4x4.class),
        LUXURY_GOLD_CLOCK_2x2(        R.layout.widget_luxury_gold_2x2,        LuxuryGoldClockWidget2x2.class),
        LUXURY_SILVER_CLOCK_2x2(      R.layout.widget_luxury_silver_2x2,      LuxurySilverClockWidget2x2.class),
        LUXURY_GOLD_CLOCK_4x4(        R.layout.widget_luxury_gold_4x4,        LuxuryGoldClockWidget4x4.class),
        LUXURY_GOLD_CLOCK_RESIZEABLE( R.layout.widget_luxury_gold_4x4,        LuxuryGoldClockWidgetResizeable.class),
        LUXURY_SILVER_CLOCK_4x4(      R.layout.widget_luxury_silver_4x4,      LuxurySilverClockWidget4x4.class),
        LUXURY_SILVER_CLOCK_RESIZEABLE(      R.layout.widget_luxury_silver_4x4,      LuxurySilverClockWidgetResizeable.class),
        /**
         * Its layout id of -1 names no resource, and its provider is the shared base class rather
         * than a concrete widget.
         */
        CLOCK_WIDGET_ALL(-1, BaseClockWidgetProvider.class),
        /**
         * The multi-colour digital clock of the settings screen; no provider of this edition
         * holds its ids, so no widget id is of this type.
         */
        DIGITAL_CLOCK_MULTI_4X2(R.layout.widget_digital_blue_layout_4x2, BaseClockWidgetProvider.class);
        
        /**
         * Stores the two values once per constant, and no shown code changes them afterwards.
         */
        private WidgetType(int layoutID, Class<? extends AppWidgetProvider> widgetProviderClass) {
                this.mLayoutID = layoutID;
                this.mWidgetProviderClass = widgetProviderClass;
        }

        /**
         * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
         * null, and both are caught as RuntimeException. The match is exact and case-sensitive:
         * "LUXURY_GOLD_CLOCK_2x2" resolves, while "LUXURY_GOLD_CLOCK_2X2" yields CLOCK_WIDGET_ALL.
         */
        public static WidgetType fromString(String widgetStr) {
                WidgetType resType;
                try {
                        resType = (WidgetType.valueOf(widgetStr));
                } catch (RuntimeException e) {
                        resType = CLOCK_WIDGET_ALL;
                }
                return resType;
        }
        
        public int getLayoutID() {
                return mLayoutID;
        }
        
        public Class<? extends AppWidgetProvider> getWidgetProviderClass() {
                return mWidgetProviderClass;
        }
        
        /**
         * Returns all constants except CLOCK_WIDGET_ALL in declaration order, which is 19 of the
         * 20, including DIGITAL_CLOCK_MULTI_4X2. A new array is built on each call, so callers may
         * modify it.
         */
        public static WidgetType[] workingValues()
        {
                WidgetType[] widgetTypes = values();
                List<WidgetType> res = new ArrayList<WidgetType>();
                
                for (WidgetType widgetType : widgetTypes) {
                        if (widgetType != CLOCK_WIDGET_ALL) {
                                res.add(widgetType);
                        }
                }
                // The empty array only gives toArray its element type; since it is too small,
                // toArray allocates a WidgetType array of the list's size.
                WidgetType[] arr = new WidgetType[0];
                return res.toArray(arr);
        }
        
        /**
         * Returned unchanged by getLayoutID; it is -1 only for CLOCK_WIDGET_ALL.
         */
        private int mLayoutID;
        private Class<? extends AppWidgetProvider> mWidgetProviderClass;
}
