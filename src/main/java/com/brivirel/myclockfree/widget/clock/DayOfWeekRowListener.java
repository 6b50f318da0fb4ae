package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the row flips the checkbox, which fires its change listener.
 */
class DayOfWeekRowListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	DayOfWeekRowListener(ClockWidgetSettingsActivity clockWidgetSettingsActivity) {
		super();
		activity = clockWidgetSettingsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.dayOfWeekCheckBox.setChecked(!activity.dayOfWeekCheckBox.isChecked());
	}
}
