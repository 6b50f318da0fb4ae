/*
 * Turns a Calendar time into the word sections to light on a five-minute word clock and keeps each
 * section's on or off state in a map that isSectionSet reads. Each updateTime call switches off
 * known sections, lights IT_IS, picks the minute words for the five-minute band, adds PAST, TO,
 * HALF or OCLOCK, and then lights one hour word.
 */
package com.brivirel.myclockfree.view.wordy;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WordyClockChooser {

	public static enum Sections {
		ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE, IT_IS, HALF, TEN_WORD, QUARTER, TWENTY, FIVE_WORD, MINUTES, TO, PAST, OCLOCK, NEXT_ALARM_ICO
	}

	/**
	 * Holds only sections that have been lit at least once; an absent key reads as false.
	 */
	private Map<Sections, Boolean> sectionStates;

	public WordyClockChooser() {
		sectionStates = new HashMap<Sections, Boolean>();
	}

	private void clearSections() {
		for (Map.Entry<Sections, Boolean> entry : sectionStates.entrySet()) {
			entry.setValue(false);
		}
	}

	private void showSection(Sections section) {
		sectionStates.put(section, true);
	}

	public void updateTime(Calendar calendar) {
		clearSections();
		// Calendar.HOUR gives 0 to 11.
		int h = calendar.get(Calendar.HOUR);
		int time = calendar.get(Calendar.MINUTE);

		showSection(Sections.IT_IS);

		// Minutes 58 through 2 round to the full hour and show OCLOCK; QUARTER is shown without
		// MINUTES.
		if (time < 58 && time > 2) {
			if (time > 2 && time <= 7 || time >= 53 && time <= 57) {
				showSection(Sections.FIVE_WORD);
				showSection(Sections.MINUTES);
			} else if (time >= 8 && time <= 12 || time >= 48 && time <= 52) {
				showSection(Sections.TEN_WORD);
				showSection(Sections.MINUTES);
			} else if (time >= 13 && time <= 17 || time >= 43 && time <= 47) {
				showSection(Sections.QUARTER);
			} else if (time >= 18 && time <= 22 || time >= 38 && time <= 42) {
				showSection(Sections.TWENTY);
				showSection(Sections.MINUTES);
			} else if (time >= 23 && time <= 27 || time >= 33 && time <= 37) {
				showSection(Sections.FIVE_WORD);
				showSection(Sections.TWENTY);
				showSection(Sections.MINUTES);
			}
		} else {
			showSection(Sections.OCLOCK);
		}

		if (time >= 28 && time <= 32)
			showSection(Sections.HALF);

		if (time >= 33 && time <= 57)
			showSection(Sections.TO);

		if (time >= 3 && time <= 32)
			showSection(Sections.PAST);

		// From minute 33 on the coming hour is shown; hour 0 maps to TWELVE
		showSection(Sections.values()[(time >= 33 ? 0 : h > 0 ? -1 : Sections.TWELVE.ordinal()) + h]);
	}

	public boolean isSectionSet(Sections section) {
		return sectionStates.get(section)!=null?sectionStates.get(section):false;
	}
}
