package com.brivirel.myclock.widget.clock.words.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Decides which words of a words-style clock face light up, for times rounded down to five
 * minutes. Flags are only ever set and never cleared, so use a new instance for each time shown.
 */
public class WordsClockChooser {

	public static enum Hour {
		ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE;
	}

	public static enum Word {
		HALF, TEN0, QUARTER, TWENTY, FIVE0, MINUTES, TO, PAST, OCLOCK;
	}

	private Map<Word, Boolean> words = new HashMap<WordsClockChooser.Word, Boolean>();
	private Map<Hour, Boolean> hours = new HashMap<WordsClockChooser.Hour, Boolean>();
	
	
	public WordsClockChooser() {
		words = new HashMap<WordsClockChooser.Word, Boolean>();
		hours = new HashMap<WordsClockChooser.Hour, Boolean>();
	}

	public void calculate(Calendar curentTime) {
		int hour = curentTime.get(Calendar.HOUR);
		int minute = curentTime.get(Calendar.MINUTE);

		// e.g the same time 2:00-2:04 o'clock will be set just as "It's two o'clock"
		// e.g the same time 2:05-2:09 o'clock will be set just as "Five minutes past two"

		// set "It's" + "X" + "o'clock" for time =  2:00-2:04
		if (minute == 0 || minute < 5) {
			setTrue(Word.OCLOCK);
		}

		// set FIVE + MINUTES for time = 2:05-2:09 and 2:55-2:59
		if (minute == 5 || (minute > 5 && minute < 10) || minute == 55 || minute > 55) {
			setTrue(Word.FIVE0);
			setTrue(Word.MINUTES);
		}

		// set TEN + MINUTES for time = 2:10-2:14 and 2:50-2:54
		if (minute == 10 || minute == 50 || (minute > 10 && minute < 15) || (minute > 50 && minute < 55)) {
			setTrue(Word.TEN0);
			setTrue(Word.MINUTES);
		}

		// set QUARTER for time = 2:15-2:19 and 2:45-2:49
		if (minute == 15 || minute == 45 || (minute > 15 && minute < 20) || (minute > 45 && minute < 50)) {
			setTrue(Word.QUARTER);
		}

		// set TWENTY + MINUTES for time = 2:20-2:24 and 2:40-2:44
		if (minute == 20 || minute == 40 || (minute > 20 && minute < 25) || (minute > 40 && minute < 45)) {
			setTrue(Word.TWENTY);
			setTrue(Word.MINUTES);
		}

		// set TWENTY + FIVE + MINUTES for time = 2:25-2:29 and 2:35-2:39
		if (minute == 25 || minute == 35 || (minute > 25 && minute < 30) || (minute > 35 && minute < 40)) {
			setTrue(Word.FIVE0);
			setTrue(Word.TWENTY);
			setTrue(Word.MINUTES);
		}

		// set HALF for time = 2:30-2:34
		if (minute == 30 || (minute > 30 && minute < 35)) {
			setTrue(Word.HALF);
		}

		// Calendar.HOUR runs 0..11, so hour 0 is spoken as twelve. From :35 on it reads ONE
		// through the branch below.
		if (hour == 0 && minute < 35) {
			setTrue(Hour.TWELVE);
		}

		// from :35 on the time is told relative to the next hour
		if (minute >= 35) {
			// Index hour gives the next hour, because the enum starts at ONE: 2:40 gives THREE TO,
			// and 11:50 gives TWELVE.
			setTrue(Hour.values()[(hour)]);
			setTrue(Word.TO);
		} else {
			if (hour > 0) {
				// Index hour - 1 is the current hour, so 2:10 gives TWO. Hour 0 is left to the
				// TWELVE case above. PAST starts only at :05 because :00-:04 use OCLOCK.
				setTrue(Hour.values()[(hour - 1)]);
			}
			if (minute >= 5) {
				setTrue(Word.PAST);
			}
		}

	}

	private void setTrue(Hour key) {
		hours.put(key, true);
	}

	private void setTrue(Word key) {
		words.put(key, true);
	}

	/**
	 * Words and hours that were never set read as false.
	 */
	public boolean is(Hour hour) {
		return hours.get(hour) != null ? hours.get(hour) : false;
	}

	public boolean is(Word word) {
		return words.get(word) != null ? words.get(word) : false;
	}

}
