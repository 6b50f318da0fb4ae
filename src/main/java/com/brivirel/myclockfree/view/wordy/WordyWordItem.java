/*
 * Stands for one word in a wordy-clock row: its section, a horizontal position set by
 * WordyWordLayout, and the section bitmap's size, read from the map at construction. Later bitmap
 * lookups use whatever map is passed in, so the cached width matches only the constructor's map.
 */
package com.brivirel.myclockfree.view.wordy;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brivirel.myclockfree.utils.BitmapEffects;
import com.brivirel.myclockfree.utils.ScalingUtils;
import com.brivirel.myclockfree.utils.ScalingUtils.ScalingLogic;
import com.brivirel.myclockfree.view.wordy.WordyClockChooser.Sections;

import java.util.HashMap;

public class WordyWordItem {
	private float position;
	public final Sections section;

	private int width;
	private int height;

	public WordyWordItem(Sections section, HashMap<Sections, Bitmap> map) {
		this.position = 0;
		this.section = section;
		// The section must have an entry in the map, or this throws a NullPointerException.
		width = map.get(section).getWidth();
		height = map.get(section).getHeight();
	}

	public float getPosition() {
		return position;
	}

	public Bitmap getBitmap(HashMap<Sections, Bitmap> map) {
		return map.get(section);
	}

	public void setPosition(float position) {
		this.position = position;
	}

	public int getWidth2() {
		return width;
	}

	public Bitmap getTintedBitmap(HashMap<Sections, Bitmap> map) {
		// Returns null when scaleBitmap does; otherwise the white tint and blur are applied to the
		// bitmap that scaleBitmap returned.
		Bitmap res = ScalingUtils.scaleBitmap(map.get(section), 0, 0, ScalingLogic.FIT);
		if (res != null) {
			BitmapEffects.applyTintAndBlur(res, Color.WHITE);
		}
		return res;
	}

	public Sections getSection(){
		return section;
	}
}
