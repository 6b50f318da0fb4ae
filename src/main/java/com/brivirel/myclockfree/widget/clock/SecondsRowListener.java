/*
 * Lets the whole row toggle the checkbox; setChecked makes SecondsCheckListener update settings
 * and the preview.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

class SecondsRowListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	SecondsRowListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.secondsCheckBox.setChecked(!activity.secondsCheckBox.isChecked());
	}
}
