/*
 * Expands or collapses the color palette when the color setting row is tapped; the activity holds
 * the palette state.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

class ColorRowListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	ColorRowListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleColorPanel();
	}
}
