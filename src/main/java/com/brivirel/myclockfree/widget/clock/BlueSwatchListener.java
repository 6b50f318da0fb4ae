/*
 * Handles a tap on a swatch in the expanded palette. It shows the color opaque in color_box_0,
 * stores the same RGB value without alpha, and then collapses the palette by toggling it.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;
import android.widget.ImageView;

import com.brivirel.myclock.R;

class BlueSwatchListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	BlueSwatchListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageView) activity.findViewById(R.id.color_box_0)).setImageDrawable(activity.createColorDrawable(0xff007FDD));
		activity.saveColor(0x007FDD);
		activity.toggleColorPanel();
	}
}
