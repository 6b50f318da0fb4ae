package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the row flips the 24-hour checkbox, which fires its change listener.
 */
class ClockWidgetSettingsActivity$9 implements View.OnClickListener {

	final ClockWidgetSettingsActivity clockWidgetSettingsActivity;

	ClockWidgetSettingsActivity$9(ClockWidgetSettingsActivity clockwidgetsettingsactivity) {
		super();
		clockWidgetSettingsActivity = clockwidgetsettingsactivity;
	}

	@Override
	public void onClick(View v) {
		clockWidgetSettingsActivity.timeFormatCheckBox.setChecked(!clockWidgetSettingsActivity.timeFormatCheckBox.isChecked());
	}
}
