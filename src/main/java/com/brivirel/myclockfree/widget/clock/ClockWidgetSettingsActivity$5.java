package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the color row expands or collapses the swatch panels.
 */
class ClockWidgetSettingsActivity$5 implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	ClockWidgetSettingsActivity$5(ClockWidgetSettingsActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.toggleColorPanel();
	}
}
