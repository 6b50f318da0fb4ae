/*
 * Copies the 24-hour checkbox state into the shared static settings and redraws the preview. It
 * also runs when initViews applies a saved value that changes the box.
 */
package com.brivirel.myclockfree.widget.clock;

import android.widget.CompoundButton;

class TimeFormatCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ClockWidgetSettingsActivity activity;

	TimeFormatCheckListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ClockWidgetSettingsActivity.settings.set24HourFormat(isChecked);
		activity.refreshWidget();
	}
}
