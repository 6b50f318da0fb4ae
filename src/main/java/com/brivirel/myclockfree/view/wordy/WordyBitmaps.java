/*
 * Holds one decoded bitmap per word-clock section in a shared static map, filled once when the
 * class first loads, and scales those bitmaps to a text height on request. WordyWordItem and
 * WordyWordLayout read section widths from this map, so every section they use needs an entry.
 * Decoding runs in the static initializer, so ClockApplication's context must already be available
 * when the class loads.
 */
package com.brivirel.myclockfree.view.wordy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.ScalingUtils;
import com.brivirel.myclockfree.utils.ScalingUtils.ScalingLogic;
import com.brivirel.myclockfree.view.wordy.WordyClockChooser.Sections;

import java.util.HashMap;

public class WordyBitmaps {
	/**
	 * Public and mutable, so any code can replace an entry and every reader sees the change; all
	 * entries are the disabled-state drawables.
	 */
	public static final HashMap<Sections, Bitmap> sectionBitmaps;

	static {
		// The initial capacity equals the number of sections, 23, one entry per constant.
		int count = Sections.values().length;
		sectionBitmaps = new HashMap<Sections, Bitmap>(count);
        // Fetched once and reused for every decode below; if it is null here, class initialization
        // fails with an exception.
        Context context= ClockApplication.getAppContext();
        sectionBitmaps
                .put(Sections.ONE, BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.wordy_one_disabled));
        sectionBitmaps.put(Sections.TWO,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_two_disabled));
        sectionBitmaps.put(Sections.THREE, BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_three_disabled));
        sectionBitmaps.put(Sections.FOUR, BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.wordy_four_disabled));
        sectionBitmaps.put(Sections.FIVE,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_five_disabled));
        sectionBitmaps.put(Sections.SIX,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_six_disabled));
        sectionBitmaps.put(Sections.SEVEN, BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.wordy_seven_disabled));
        sectionBitmaps.put(Sections.EIGHT, BitmapFactory.decodeResource(
                (context.getResources()), R.drawable.wordy_eight_disabled));
        sectionBitmaps.put(Sections.NINE,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_nine_disabled));
        sectionBitmaps
                .put(Sections.TEN, BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.wordy_ten_disabled));
        sectionBitmaps.put(Sections.ELEVEN, BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_eleven_disabled));
        sectionBitmaps.put(Sections.TWELVE, BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_twelve_disabled));

        sectionBitmaps.put(Sections.IT_IS, BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_itis_disabled));
        sectionBitmaps.put(Sections.HALF,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_half_disabled));
        sectionBitmaps.put(Sections.HALF, BitmapFactory.decodeResource(
                (context.getResources()), R.drawable.wordy_half_disabled));
        // The TEN_WORD minute word and the TEN hour share one drawable but are separate keys, so
        // each can be shown on its own; FIVE_WORD does the same with the five image.
        sectionBitmaps.put(Sections.TEN_WORD,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_ten_disabled));
        sectionBitmaps.put(Sections.QUARTER,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.wordy_quarter_disabled));
        sectionBitmaps.put(Sections.TWENTY,BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_twenty_disabled));
        sectionBitmaps.put(Sections.FIVE_WORD,BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_five_disabled));
        sectionBitmaps.put(Sections.MINUTES, BitmapFactory.decodeResource(
                (context.getResources()), R.drawable.wordy_minutes_disabled));
        sectionBitmaps.put(Sections.TO, BitmapFactory.decodeResource(
                (context.getResources()), R.drawable.wordy_to_disabled));
        sectionBitmaps
                .put(Sections.PAST,BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.wordy_past_disabled));
        sectionBitmaps.put(Sections.OCLOCK,BitmapFactory.decodeResource(
                context.getResources(), R.drawable.wordy_oclock_disabled));
        sectionBitmaps.put(Sections.NEXT_ALARM_ICO,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.s4_icon_alarm_2x3));


	}

	/**
	 * Keeps the aspect ratio: the height becomes fontSize and the width scales in the same
	 * proportion, so a 200x50 bitmap at fontSize 25 gives 100x25. The division is done in float
	 * before the int cast, so a fractional width is truncated. A section missing from the map
	 * yields null and then a NullPointerException.
	 */
	public Bitmap getScaledBitmap(Sections section, float fontSize) {
		Bitmap bitmap = sectionBitmaps.get(section);
		return ScalingUtils.scaleBitmap(bitmap, (int) (fontSize / bitmap.getHeight() * bitmap.getWidth()),
				(int) fontSize, ScalingLogic.FIT);
	}

}
