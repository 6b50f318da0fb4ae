package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

/**
 * Writes the 24-hour flag into the shared settings, then redraws the preview.
 */
class TimeFormatCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	TimeFormatCheckListener(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		activity = clockwidgetsettingsactivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean flag) {
		ClockWidgetSettingsActivity.settings.set24HourFormat(flag);
		activity.refreshWidget();
	}
}
