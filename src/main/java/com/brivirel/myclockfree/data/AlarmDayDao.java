/*
 * Keeps the alarm_to_day link table, where each row pairs an alarm id with a day id.
 * setDaysForAlarm replaces an alarm's days by deleting all its rows and inserting one row per list
 * entry, and getDaysForAlarm reads them back sorted by day id. Database errors while reading or
 * deleting are printed and swallowed rather than thrown.
 */
package com.brivirel.myclockfree.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.myclockfree.ClockApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class AlarmDayDao extends BaseDao {
	/**
	 * Column names shared by the queries and inserts below.
	 */
	public static final String COL_ALARM_ID = "alarm_id";
	public static final String COL_DAY_ID = "day_id";

	public static final String[] ALARM_DAY_COLUMNS = new String[] {
		COL_ALARM_ID, COL_DAY_ID };

	/**
	 * Returns the day ids for alarmId in ascending order; no rows gives an empty list. If the
	 * query fails part way, the days read so far are returned.
	 */
	public ArrayList<Integer> getDaysForAlarm(long alarmId) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = sdb.query("alarm_to_day", null, COL_ALARM_ID + "=?",
					new String[] { String.valueOf(alarmId) }, null, null,
					COL_DAY_ID);
			if (cursor.moveToFirst()) {
				do {
					days.add(cursor.getInt(cursor
							.getColumnIndex(COL_DAY_ID)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return days;
	}

	/**
	 * Deletes first so the stored set matches days exactly. A null list just clears the alarm's
	 * days, and every entry, repeats included, is handed to insert in list order.
	 */
	public void setDaysForAlarm(long alarmId, ArrayList<Integer> days) {
		deleteDaysForAlarm(alarmId);
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		if (days != null) {
			for (int i = 0; i < days.size(); i++) {
				ContentValues alarmday = new ContentValues();
				alarmday.put(AlarmDayDao.COL_ALARM_ID, alarmId);
				alarmday.put(AlarmDayDao.COL_DAY_ID, days.get(i));
				sdb.insert("alarm_to_day", null, alarmday);
			}
		}
	}

	public void deleteDaysForAlarm(long alarmId) {
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		try {
			// The delete runs only while the database is open; otherwise the call does nothing.
			if(sdb.isOpen()) {
				sdb.delete("alarm_to_day", COL_ALARM_ID + "=?",
						new String[] { String.valueOf(alarmId) });
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
