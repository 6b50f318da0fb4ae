/*
 * Expands or collapses the color palette when the current color swatch is tapped; the activity
 * holds the palette state.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

class CurrentSwatchListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	CurrentSwatchListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleColorPanel();
	}
}
