package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the row flips the 24-hour checkbox, which fires its change listener.
 */
class TimeFormatRowListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity clockWidgetSettingsActivity;

	TimeFormatRowListener(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		clockWidgetSettingsActivity = clockwidgetsettingsactivity;
	}

	@Override
	public void onClick(View v) {
		clockWidgetSettingsActivity.timeFormatCheckBox.setChecked(!clockWidgetSettingsActivity.timeFormatCheckBox.isChecked());
	}
}
