/*
 * Maps each thin-line clock part to a drawable resource and decodes a new Bitmap through the
 * application context on every loadImage call. Only the hour hand depends on the widget-mode flag,
 * so setWidgetMode must run before the hour image is loaded for the choice to take effect.
 */
package com.brivirel.myclockfree.view.thinline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

public class ThinlineImages {

	public static enum Images {
		BACK, DIAL, HOUR, MINUTE, SECOND, NEXT_ALARM_ICO
	}

	private boolean widgetMode;

	private int getDrawableRes(Images image) {
		int res = 0;
		switch (image) {
		case BACK:
			res = R.drawable.widget_tinline_background;
			break;
		case DIAL:
			res = R.drawable.thinline_dial;
			break;
		case SECOND:
			res = R.drawable.thinline_arrow_second;
			break;
		case MINUTE:
			res = R.drawable.thinline_arrow_minute;
			break;
		case HOUR:
			// The flag is read at load time, so changing it later leaves bitmaps that were already
			// decoded as they are.
			res = widgetMode ? R.drawable.thinline_arrow_hour_widget : R.drawable.thinline_arrow_hour;
			break;
		case NEXT_ALARM_ICO:
			res = R.drawable.s4_icon_alarm_2x3;
			break;
		}
		return res;
	}

	public Bitmap loadImage(Images image) {
		return BitmapFactory.decodeResource(ClockApplication.getAppContext().getResources(), getDrawableRes(image));
	}

	public void setWidgetMode(boolean widgetMode) {
		this.widgetMode = widgetMode;
	}

}
