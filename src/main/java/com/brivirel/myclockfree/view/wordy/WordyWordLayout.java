/*
 * Assigns each word item in a row its horizontal place once, in the constructor, from the section
 * bitmap widths. The list passed in is kept, and its items are updated in place.
 */
package com.brivirel.myclockfree.view.wordy;

import android.graphics.Bitmap;

import com.brivirel.myclockfree.view.wordy.WordyClockChooser.Sections;

import java.util.ArrayList;
import java.util.HashMap;

public class WordyWordLayout {

	private final ArrayList<WordyWordItem> items;

	public WordyWordLayout(ArrayList<WordyWordItem> items, HashMap<Sections, Bitmap> map) {
		this.items = items;
		layoutItems(map);
	}

	// Positions are the item centres in percent of the total row width
	private void layoutItems(HashMap<Sections, Bitmap> map) {
		int totalWidth = 0;

		for (int i = 0; i < items.size(); i++) {
			totalWidth += items.get(i).getBitmap(map).getWidth();
		}

		float position = 0f;

		for (int i = 0; i < items.size(); i++) {
			// With widths 100 and 300, the total is 400, so the centres are 12.5 and 62.5; an
			// empty list skips both loops, so no division by zero happens.
			float width = ((float) items.get(i).getWidth2()) * 100 / totalWidth;
			items.get(i).setPosition(position + width / 2f);
			position += width;
		}
	}

	public int getCount() {
		return items.size();
	}

	public WordyWordItem getItem(int index) {
		// Returns null past the end of the list; a negative index still throws from ArrayList.
		if (index > this.getCount() - 1)
			return null;
		return items.get(index);
	}
}
