package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the row flips the checkbox, which fires its change listener.
 */
class ClockWidgetSettingsActivity$7 implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	ClockWidgetSettingsActivity$7(ClockWidgetSettingsActivity clockWidgetSettingsActivity) {
		super();
		activity = clockWidgetSettingsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.dayOfWeekCheckBox.setChecked(!activity.dayOfWeekCheckBox.isChecked());
	}
}
