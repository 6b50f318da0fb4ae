/*
 * Handles a tap on a palette swatch. It shows the color in color_box_0, stores the RGB value
 * without alpha, and collapses the palette by toggling it.
 */
package com.brivirel.myclockfree.widget.clock;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.myclock.R;

class RedSwatchListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	RedSwatchListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageView) activity.findViewById(R.id.color_box_0)).setImageDrawable(activity.createColorDrawable(Color.RED));
		// Color.RED is the opaque form, 0xffff0000, of the stored 0xff0000.
		activity.saveColor(0xff0000);
		activity.toggleColorPanel();
	}
}
