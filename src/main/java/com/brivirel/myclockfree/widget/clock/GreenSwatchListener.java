/*
 * Handles a tap on a palette swatch. It shows the color opaque in color_box_0, stores the same RGB
 * value without alpha, and collapses the palette by toggling it.
 */
package com.brivirel.myclockfree.widget.clock;

import android.view.View;
import android.widget.ImageView;

import com.brivirel.myclock.R;

class GreenSwatchListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	GreenSwatchListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageView) activity.findViewById(R.id.color_box_0)).setImageDrawable(activity.createColorDrawable(0xff00A800));
		activity.saveColor(0x00A800);
		activity.toggleColorPanel();
	}
}
