package com.brivirel.myclockfree.widget.clock;

import android.view.View;
import android.widget.ImageButton;

import com.brivirel.myclock.R;

/**
 * Applies preset 0xFF0000. Exactly one preset stays selected, pre_3, matching the mapping used in
 * initViews.
 */
class RedPresetListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	RedPresetListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.applyColor(0xff0000);
		((ImageButton) activity.findViewById(R.id.color_box_pre_3)).setSelected(true);
		((ImageButton) activity.findViewById(R.id.color_box_pre_1)).setSelected(false);
		((ImageButton) activity.findViewById(R.id.color_box_pre_2)).setSelected(false);
		((ImageButton) activity.findViewById(R.id.color_box_pre_0)).setSelected(false);
		((ImageButton) activity.findViewById(R.id.color_box_pre_4)).setSelected(false);
	}
}
