package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

/**
 * Writes the day-of-week flag into the shared settings, then redraws the preview.
 */
class ClockWidgetSettingsActivity$18 implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	ClockWidgetSettingsActivity$18(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		activity = clockwidgetsettingsactivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean flag) {
		ClockWidgetSettingsActivity.settings.setShowDayOfWeek(flag);
		activity.refreshWidget();
	}
}
