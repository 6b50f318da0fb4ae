package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

/**
 * Writes the seconds flag into the shared settings, then redraws the preview.
 */
class SecondsCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	SecondsCheckListener(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		activity = clockwidgetsettingsactivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean flag) {
		ClockWidgetSettingsActivity.settings.setShowSeconds(flag);
		activity.refreshWidget();
	}
}
