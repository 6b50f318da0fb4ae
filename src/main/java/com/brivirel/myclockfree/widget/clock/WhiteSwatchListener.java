/*
 * Handles a tap on a palette swatch. It shows the color in color_box_0, stores the RGB value
 * without alpha, and collapses the palette by toggling it.
 */
package com.brivirel.myclockfree.widget.clock;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.myclock.R;

class WhiteSwatchListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;

	WhiteSwatchListener(ClockWidgetSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageView) activity.findViewById(R.id.color_box_0)).setImageDrawable(activity.createColorDrawable(Color.WHITE));
		// Color.WHITE is the opaque form, 0xffffffff, of the stored 0xffffff.
		activity.saveColor(0xffffff);
		activity.toggleColorPanel();
	}
}
