/*
 * Keeps a weekday label bitmap scaled to a set height and rebuilds it only when the weekday of the
 * shared Time object changes. The caller sets the height before calling updateBitmap and keeps the
 * Time current.
 */
package com.brivirel.myclockfree.view.ultrasonic;

import android.graphics.Bitmap;
import android.text.format.Time;

import com.brivirel.myclockfree.utils.ScalingUtils;

public class UltrasonicDayBitmap {
	private Bitmap bitmap;
	private Time time;
	private int day;
	private int height;

	public UltrasonicDayBitmap(Time time) {
		this.time = time;
		// Time.weekDay runs from 0 for Sunday to 6, so adding one gives the Calendar weekday
		// numbers; Sunday 0 becomes Calendar.SUNDAY, which is 1.
		day = this.time.weekDay + 1;
	}

	private boolean isUpToDate() {
		return (bitmap != null && day == time.weekDay + 1);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void updateBitmap(UltrasonicImages bitmaps){
        if(!isUpToDate()) {
            day = time.weekDay + 1;
            bitmap = ScalingUtils.scaleBitmap(bitmaps.getDayBitmap(day), 0,
                    height, ScalingUtils.ScalingLogic.FIT);
        }
	}
}
