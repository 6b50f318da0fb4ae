/*
 * Alpha seek bar handler for the digital types. While the bar is dragged it stores the alpha and
 * invalidates the provider; on release it also redraws the preview through refreshWidget.
 */
package com.brivirel.myclockfree.widget.clock;

import android.widget.SeekBar;

class DigitalAlphaBarListener implements SeekBar.OnSeekBarChangeListener {
	final ClockWidgetSettingsActivity activity;

	DigitalAlphaBarListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 0 to 100 maps to alpha 0 to 255, truncated: 99 gives 252 and 100 gives 255.
		ClockWidgetSettingsActivity.settings.setAlpha((int) ((seekBar.getProgress() / 100.0) * 255.0));
		activity.refreshWidget();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		ClockWidgetSettingsActivity.settings.setAlpha((int) ((progress / 100.0) * 255.0));
		activity.widgetProvider.invalidate();
	}
}
