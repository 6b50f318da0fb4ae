/*
 * Lets the whole row toggle the checkbox. The flip goes through setChecked, so
 * TimeFormatCheckListener updates settings and the preview.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

class TimeFormatRowListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	TimeFormatRowListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.timeFormatCheckBox.setChecked(!activity.timeFormatCheckBox.isChecked());
	}
}
