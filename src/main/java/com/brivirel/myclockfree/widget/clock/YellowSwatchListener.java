/*
 * Handles a tap on a palette swatch. It shows the color in color_box_0, stores the RGB value
 * without alpha, and collapses the palette by toggling it.
 */
package com.brivirel.myclockfree.widget.clock;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.myclock.R;

class YellowSwatchListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	YellowSwatchListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageView) activity.findViewById(R.id.color_box_0)).setImageDrawable(activity.createColorDrawable(Color.YELLOW));
		// Color.YELLOW is the opaque form, 0xffffff00, of the stored 0xffff00.
		activity.saveColor(0xffff00);
		activity.toggleColorPanel();
	}
}
