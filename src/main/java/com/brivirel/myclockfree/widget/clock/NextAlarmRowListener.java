/*
 * Lets the whole row toggle the checkbox. The flip goes through setChecked, so
 * NextAlarmCheckListener updates settings and the preview.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

class NextAlarmRowListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	NextAlarmRowListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.nextAlarmCheckBox.setChecked(!activity.nextAlarmCheckBox.isChecked());
	}
}
