package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

/**
 * Writes the seconds flag into the shared settings, then redraws the preview.
 */
class ClockWidgetSettingsActivity$12 implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	ClockWidgetSettingsActivity$12(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		activity = clockwidgetsettingsactivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean flag) {
		ClockWidgetSettingsActivity.settings.setShowSeconds(flag);
		activity.refreshWidget();
	}
}
