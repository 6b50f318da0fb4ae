package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

/**
 * Writes the day-of-week flag into the shared settings, then redraws the preview.
 */
class DayOfWeekCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	DayOfWeekCheckListener(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		activity = clockwidgetsettingsactivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean flag) {
		ClockWidgetSettingsActivity.settings.setShowDayOfWeek(flag);
		activity.refreshWidget();
	}
}
