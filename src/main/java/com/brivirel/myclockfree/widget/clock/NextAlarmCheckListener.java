/*
 * Copies the next-alarm checkbox state into the shared static settings and redraws the preview. It
 * also runs when initViews applies a saved value that changes the box.
 */
package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

class NextAlarmCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	NextAlarmCheckListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ClockWidgetSettingsActivity.settings.setShowNextAlarm(isChecked);
		activity.refreshWidget();
	}
}
