/*
 * Handles this preset button. It applies its fixed RGB value through applyColor, which repaints
 * the current swatch and stores the value.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;

import com.brivirel.myclock.R;

class BluePresetListener implements View.OnClickListener {

	final ClockWidgetSettingsActivity activity;

	BluePresetListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.applyColor(0x007FDD);
		// All five preset buttons are set each time, so color_box_pre_0 ends up as the only
		// selected one.
		activity.findViewById(R.id.color_box_pre_2).setSelected(false);
		activity.findViewById(R.id.color_box_pre_1).setSelected(false);
		activity.findViewById(R.id.color_box_pre_0).setSelected(true);
		activity.findViewById(R.id.color_box_pre_3).setSelected(false);
		activity.findViewById(R.id.color_box_pre_4).setSelected(false);
	}

}
