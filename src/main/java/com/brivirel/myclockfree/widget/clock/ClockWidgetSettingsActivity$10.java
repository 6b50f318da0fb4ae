package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the row flips the checkbox, which fires its change listener.
 */
class ClockWidgetSettingsActivity$10 implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	ClockWidgetSettingsActivity$10(ClockWidgetSettingsActivity clockWidgetSettingsActivity) {
		super();
		activity = clockWidgetSettingsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.nextAlarmCheckBox.setChecked(!activity.nextAlarmCheckBox.isChecked());
	}
}
