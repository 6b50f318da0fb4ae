/*
 * Lets the whole row toggle the checkbox. The flip goes through setChecked, so
 * DayOfWeekCheckListener updates settings and the preview.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

class DayOfWeekRowListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	DayOfWeekRowListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dayOfWeekCheckBox.setChecked(!activity.dayOfWeekCheckBox.isChecked());
	}
}
