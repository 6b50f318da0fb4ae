/*
 * Resolves ultrasonic faces, hands and weekday labels to drawable resources and decodes them
 * through the application context. Nothing is cached, so each call returns a newly decoded Bitmap.
 * getDayBitmap turns a Calendar weekday number into a label enum and then into an image, which
 * UltrasonicDayBitmap scales and holds.
 */
package com.brivirel.myclockfree.view.ultrasonic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

import java.util.Calendar;

public class UltrasonicImages {
	public static enum Images {
		BACK, DIAL, DIAL_WIDGET, HOUR, MINUTE, SECOND, DAYS
	}

	public static enum ImagesDays {
		MON, TUE, WED, THU, FRI, SAT, SUN
	}

	/**
	 * A constant with no case, such as DAYS, leaves res at 0.
	 */
	private static int getDrawableRes(Images image) {
		int res = 0;
		switch (image) {
		case BACK:
			res = R.drawable.ultrasonic_back_new;
			break;
		case DIAL:
			res = R.drawable.ultrasonic_dial;
			break;
		case DIAL_WIDGET:
			res = R.drawable.ultrasonic_dial_widget;
			break;
		case SECOND:
			res = R.drawable.ultrasonic_arrow_second_new;
			break;
		case MINUTE:
			res = R.drawable.ultrasonic_arrow_minute_new;
			break;
		case HOUR:
			res = R.drawable.ultrasonic_arrow_hour_new;
			break;
		}
		return res;
	}

	private static int getDrawableRes(ImagesDays image) {
		int res = 0;
		switch (image) {
		case MON:
			res = R.drawable.ultrasonic_mon;
			break;
		case TUE:
			res = R.drawable.ultrasonic_tue;
			break;
		case WED:
			res = R.drawable.ultrasonic_wed;
			break;
		case THU:
			res = R.drawable.ultrasonic_thu;
			break;
		case FRI:
			res = R.drawable.ultrasonic_fri;
			break;
		case SAT:
			res = R.drawable.ultrasonic_sat;
			break;
		case SUN:
			res = R.drawable.ultrasonic_sun;
			break;

		}
		return res;
	}

	public Bitmap loadImage(Images image) {
		return BitmapFactory.decodeResource(ClockApplication.getAppContext().getResources(), getDrawableRes(image));
	}

	/**
	 * Day labels have their own enum and resource mapping; getDayBitmap is the entry point that
	 * takes a Calendar number.
	 */
	public Bitmap loadDayImage(ImagesDays image) {
		return BitmapFactory.decodeResource(ClockApplication.getAppContext().getResources(), getDrawableRes(image));
	}

	/**
	 * Expects Calendar weekday numbers, 1 for Sunday through 7 for Saturday; any other value keeps
	 * the MON default, so 0 gives the Monday label.
	 */
	public Bitmap getDayBitmap(int dayOfWeek) {
		ImagesDays desiredDay = ImagesDays.MON;
		Bitmap bitmap;

		switch (dayOfWeek) {
		case Calendar.MONDAY:
			desiredDay = ImagesDays.MON;
			break;
		case Calendar.TUESDAY:
			desiredDay = ImagesDays.TUE;
			break;
		case Calendar.WEDNESDAY:
			desiredDay = ImagesDays.WED;
			break;
		case Calendar.THURSDAY:
			desiredDay = ImagesDays.THU;
			break;
		case Calendar.FRIDAY:
			desiredDay = ImagesDays.FRI;
			break;
		case Calendar.SATURDAY:
			desiredDay = ImagesDays.SAT;
			break;
		case Calendar.SUNDAY:
			desiredDay = ImagesDays.SUN;
			break;
		}
		bitmap = loadDayImage(desiredDay);
		return bitmap;

	}
}
