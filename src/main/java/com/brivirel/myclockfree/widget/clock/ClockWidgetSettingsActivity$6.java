package com.brivirel.myclockfree.widget.clock;

import android.view.View;

/**
 * Tapping the current swatch also expands or collapses the panels.
 */
class ClockWidgetSettingsActivity$6 implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	ClockWidgetSettingsActivity$6(ClockWidgetSettingsActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.toggleColorPanel();
	}
}
