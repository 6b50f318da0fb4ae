/*
 * Reads the day_of_week table and turns day numbers into labels for an alarm's repeat days. The
 * seed rows use Calendar's DAY_OF_WEEK numbers as ids, with a sort weight that puts Monday first
 * and Sunday last, and both queries order by that weight. formatDays chooses among the never,
 * single-day, every-day and list forms. For the list form it queries the table through
 * getDaysByIds, then names each day in the app's current locale.
 */
package com.brivirel.myclockfree.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DayOfWeekDao extends BaseDao {
	/**
	 * Ids match the Calendar constants (SUNDAY is 1, MONDAY 2, through SATURDAY 7), so stored day
	 * ids can go straight to Calendar; sort_weight 1 to 7 orders Monday to Sunday.
	 */
	public static final String[] seedStatements = new String[] {
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (2, 1, 'mon');",
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (3, 2, 'tue');",
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (4, 3, 'wed');",
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (5, 4, 'thu');",
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (6, 5, 'fri');",
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (7, 6, 'sat');",
		"INSERT INTO day_of_week (_id, sort_weight, title) VALUES (1, 7, 'sun');"
	};

	/**
	 * Fetches the rows whose _id is in ids, one ? per id, ordered by sort_weight, and wraps each
	 * as a MusicTrack. Ids with no row are dropped, and an empty ids list throws from
	 * makePlaceholders.
	 */
	public ArrayList<MusicTrack> getDaysByIds(ArrayList<Integer> ids) {
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		String[] where = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			where[i] = String.valueOf(ids.get(i));
		}
		Cursor cursor = sdb.query("day_of_week", null, "_id IN("
						+ makePlaceholders(ids.size()) + ")", where, null,
				null, "sort_weight ASC");
		ArrayList<MusicTrack> list = new ArrayList<MusicTrack>(
				cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				list.add(new MusicTrack(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * All seeded days, Monday first by sort_weight.
	 */
	public ArrayList<MusicTrack> getAllDays() {
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor cursor = sdb.query("day_of_week", null, null, null, null, null,
				"sort_weight ASC");
		ArrayList<MusicTrack> list = new ArrayList<MusicTrack>(
				cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				list.add(new MusicTrack(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	public static String formatDays(ArrayList<Integer> days, String sep) {
		StringBuffer res = new StringBuffer();
		// Picks the label by entry count. Null or empty means never repeats, and one entry gives
		// the full day name. Seven or more entries, repeats counted, give the every-day string,
		// and anything in between lists short names.
		if (days != null && days.size() > 0) {
			if (days.size() == 1) {
				res.append(getLongDayName(days.get(0)));
			} else if (days.size() >= 7) {
				res.append(ClockApplication.getAppResources().getString(
						R.string.every_day));
			} else {
				// Going through the table puts the days in sort_weight order, whatever order they
				// were passed in. Example: days [1, 2] with sep ", " come back as Monday then
				// Sunday, giving Mon, Sun in an English locale.
				DayOfWeekDao dao = new DayOfWeekDao();
				ArrayList<MusicTrack> daysAr = dao.getDaysByIds(days);
				for (int i = 0; i < daysAr.size(); i++) {
					res.append(getShortDayName((int) daysAr.get(i).getId()));
					if (i + 1 < daysAr.size()) {
						res.append(sep);
					}
				}
			}
		} else {
			res.append(ClockApplication.getAppResources().getString(
					R.string.repeat_never));
		}

		return res.toString();
	}

	/**
	 * Moves a calendar for now to the given DAY_OF_WEEK and asks for its abbreviated name in the
	 * locale of the app's configuration; dayOfWeek uses Calendar numbering, 1 being Sunday.
	 */
	public static String getShortDayName(int dayOfWeek) {
		Calendar rightNow = TimeUtils.getCalendar();

		rightNow.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		String dayName = rightNow
				.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
						ClockApplication.getAppResources()
								.getConfiguration().locale);

		return dayName;
	}

	/**
	 * Same as getShortDayName but returns the full name.
	 */
	public static String getLongDayName(int dayOfWeek) {
		Calendar rightNow = TimeUtils.getCalendar();

		rightNow.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		String dayName = rightNow
				.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
						ClockApplication.getAppResources()
								.getConfiguration().locale);

		return dayName;
	}

	/**
	 * Maps a Calendar day constant to its matching string resource; any other value gives the
	 * literal n/a.
	 */
	public static String getEveryDayLabel(int day) {
		String dayString;
		Context context = ClockApplication.getInstance().getApplicationContext();
		
		switch (day) {
		case Calendar.SUNDAY:
			dayString = context.getResources().getString(R.string.every_sun);
			break;
		case Calendar.MONDAY:
			dayString = context.getResources().getString(R.string.every_mon);
			break;
		case Calendar.TUESDAY:
			dayString = context.getResources().getString(R.string.every_tue);
			break;
		case Calendar.WEDNESDAY:
			dayString = context.getResources().getString(R.string.every_wed);
			break;
		case Calendar.THURSDAY:
			dayString = context.getResources().getString(R.string.every_thu);
			break;
		case Calendar.FRIDAY:
			dayString = context.getResources().getString(R.string.every_fri);
			break;
		case Calendar.SATURDAY:
			dayString = context.getResources().getString(R.string.every_sat);
			break;
		default:
			dayString = "n/a";
		}

		return dayString;
	}
}
