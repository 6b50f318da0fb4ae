package com.brivirel.myclockfree.view.antique;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

/**
 * Decodes each image of the antique face on request; no bitmap is kept between calls.
 */
public class AntiqueImages {

	public static enum Images {
		BACK, DIAL, DAYS, DAYS_DUMMY, GLASS, HOUR, MINUTE, SECOND
	}

	private boolean newStyle;

	private int getDrawableRes(Images image) {
		switch (image) {
		case BACK:
			return R.drawable.antique_back;
		case DIAL:
			// The widget style has the dial with the week ring.
			return newStyle ? R.drawable.antique_new_dial : R.drawable.antique_dial;
		case DAYS:
			return R.drawable.antique_days;
		case DAYS_DUMMY:
			return R.drawable.antique_days_dummy;
		case GLASS:
			return R.drawable.antique_glass;
		case HOUR:
			return R.drawable.antique_arrow_hour;
		case MINUTE:
			return R.drawable.antique_arrow_minute;
		default:
			return R.drawable.antique_arrow_second;
		}
	}

	public Bitmap getBitmap(Images image) {
		return BitmapFactory.decodeResource(ClockApplication.getAppContext().getResources(), getDrawableRes(image));
	}

	public void setNewStyle(boolean newStyle) {
		this.newStyle = newStyle;
	}
}
