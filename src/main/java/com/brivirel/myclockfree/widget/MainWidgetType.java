/*
 * Maps each widget kind to a layout, a provider class and a ClockView class, and builds instances
 * of either by reflection. createWidget calls the provider's public no-argument constructor.
 * createClockView calls the view's public constructor that takes a Context, passing the
 * application context, then marks the view as a widget. Reflection failures are printed, and the
 * method then returns null, so callers must handle a null result.
 */
package com.brivirel.myclockfree.widget;

import android.content.Context;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.view.AntiqueClock;
import com.brivirel.myclockfree.view.ClockView;
import com.brivirel.myclockfree.view.DigitalClock;
import com.brivirel.myclockfree.view.ThinlineClock;
import com.brivirel.myclockfree.view.UltrasonicClock;
import com.brivirel.myclockfree.view.WordyClock;
import com.brivirel.myclockfree.widget.clock.antique.AntiqueClockWidget4x3;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget2x1;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget2x2;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget4x2;
import com.brivirel.myclockfree.widget.clock.digital.white.DigitalClockWhiteWidget4x2;
import com.brivirel.myclockfree.widget.clock.futuristic.WidgetFuturistic3x4;
import com.brivirel.myclockfree.widget.clock.thinline.ThinlineClockWidget2x2;
import com.brivirel.myclockfree.widget.clock.thinline.ThinlineClockWidget4x3;
import com.brivirel.myclockfree.widget.clock.wordy.WordyClockWidget4x4;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;

public enum MainWidgetType {

	/**
	 * Every entry uses the same layout resource; only the provider and view classes differ.
	 */
	DIGITAL_CLOCK_2X1(R.layout.widget_clock_common, DigitalClockWidget2x1.class, DigitalClock.class),
	DIGITAL_CLOCK_2X2(R.layout.widget_clock_common, DigitalClockWidget2x2.class, DigitalClock.class),
	DIGITAL_CLOCK_4X2(R.layout.widget_clock_common, DigitalClockWidget4x2.class, DigitalClock.class),
	DIGITAL_CLOCK_WHITE_4X2(R.layout.widget_clock_common, DigitalClockWhiteWidget4x2.class, DigitalClock.class),
	WORDY_CLOCK_4X4(R.layout.widget_clock_common, WordyClockWidget4x4.class, WordyClock.class),
	THINLINE_CLOCK_2X2(R.layout.widget_clock_common, ThinlineClockWidget2x2.class, ThinlineClock.class),
	THINLINE_CLOCK_4X3(R.layout.widget_clock_common, ThinlineClockWidget4x3.class, ThinlineClock.class),
	FUTURISTIC_CLOCK_4X3(R.layout.widget_clock_common, WidgetFuturistic3x4.class, UltrasonicClock.class),
	ANTIQUE_CLOCK_4X3(R.layout.widget_clock_common, AntiqueClockWidget4x3.class, AntiqueClock.class);

	private final Class<? extends ClockWidgetProvider> widgetClass;
	private final Class<? extends ClockView> clockViewClass;

	private final int layoutId;

	private MainWidgetType(int layoutId, Class<? extends ClockWidgetProvider> clazz, Class<? extends ClockView> cls) {
		this.layoutId = layoutId;
		widgetClass = clazz;
		clockViewClass = cls;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public Class<? extends ClockWidgetProvider> getWidgetClass() {
		return widgetClass;
	}

	/**
	 * Returns null if the provider class lacks a public no-argument constructor or that
	 * constructor throws.
	 */
	public ClockWidgetProvider createWidget() {
		ClockWidgetProvider clockWidget = null;
		try {
			// getConstructor finds only public constructors. A provider's constructor can build
			// and cache its view, as AntiqueClockWidget4x3 does.
			clockWidget = widgetClass.getConstructor().newInstance();
		} catch (InstantiationException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (InvocationTargetException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return clockWidget;
	}

	public ClockView createClockView() {
		ClockView clockView = null;
		try {
			// Requires a public constructor taking exactly one Context.
			clockView = clockViewClass.getConstructor(Context.class).newInstance(ClockApplication.getAppContext());
			clockView.setIsWidget(true);

			// digital widgets use a view mode matching their size
			if (this.ordinal() == DIGITAL_CLOCK_2X1.ordinal()) {
				clockView.setViewMode(2);
			} else if (this.ordinal() == DIGITAL_CLOCK_2X2.ordinal()) {
				clockView.setViewMode(3);
			} else if (this.ordinal() == DIGITAL_CLOCK_4X2.ordinal()) {
				clockView.setViewMode(4);
			} else if (this.ordinal() == DIGITAL_CLOCK_WHITE_4X2.ordinal()) {
				clockView.setViewMode(5);
			}
		} catch (InstantiationException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (InvocationTargetException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return clockView;
	}
}
