/*
 * Reads and writes rows of the my_alarms table through the application's writable database and
 * turns each cursor row into an Alarm or PreAlarmAlarm. The "what rings next" lookups build on one
 * another. getUpcomingAlarm calls findNextAlarm, which takes rows from getSnoozedAlarms and may
 * fall back to getEarliestActiveAlarm, which in turn scans getActiveAlarms. Active rows are read
 * oldest update first, so that order decides ties in the scans built on them.
 */
package com.brivirel.myclockfree.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmDao extends BaseDao {
	/**
	 * Builds a plain Alarm from the row whose _id equals alarmId, or returns null when no row
	 * matches; the cursor is closed in finally even if the constructor throws.
	 */
	public Alarm getRecordById(long alarmId) {
		Alarm al = null;
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor c = null;
		try {
			c = sdb.query("my_alarms", null, "_id="
							+ alarmId, null, null, null, null);
			if (c.moveToFirst()) {
				al = new Alarm(c);
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return al;
	}

	/**
	 * Loads the alarm by id and sets its pre-alarm flag to the given value, not its active column;
	 * returns null when no row has that id. Only the returned object is changed here.
	 */
	public PreAlarmAlarm setAlarmActive(long alarmId, boolean active) {
		PreAlarmAlarm alarm = getAlarmById(alarmId);
		if(alarm != null) {
			alarm.setPreAlarmFlag(active);
		}
		return alarm;
	}

	/**
	 * Get alarm to ring next. Verifies only nearest snoozed alarm and if
	 * includePreAlarm is true returnes active alarm if prealarm is currently
	 * set. This function does not consider next alarm today or tomorrow.
	 */
	public PreAlarmAlarm findNextAlarm(boolean includePreAlarm) {
		ArrayList<PreAlarmAlarm> snoozed = getSnoozedAlarms();
		Calendar now = TimeUtils.getCalendar();
		// Snoozes count only if they fall within the next hour: the bound starts at now plus one
		// hour and then shrinks to each earlier snooze found.
		now.add(Calendar.HOUR, 1);
		long nextSnoozeTs = now.getTimeInMillis();
		PreAlarmAlarm nextSnoozed = null;
		// Keeps the smallest snooze time below the bound. Example at 08:00 with snoozes at 08:10,
		// 08:05 and 09:30: the bound is 09:00, 08:10 is taken and the bound becomes 08:10, then
		// 08:05 replaces it, and 09:30 is never below the bound. On equal times the first one seen
		// stays.
		for (int i = 0; i < snoozed.size(); i++) {
			if (snoozed.get(i).getSnoozeTimestamp() < nextSnoozeTs) {
				nextSnoozed = snoozed.get(i);
				nextSnoozeTs = nextSnoozed.getSnoozeTimestamp();
			}
		}

		// The pre-alarm fallback is used only when no snooze qualified, and only if the earliest
		// active alarm reports it is inside its pre-alarm window; otherwise null is returned.
		if (includePreAlarm && nextSnoozed == null) {
			PreAlarmAlarm al = getEarliestActiveAlarm();
			if (al != null && al.isPreAlarmWindow()) {
				nextSnoozed = al;
			}
		}

		return nextSnoozed;
	}

	/**
	 * Filters the active alarms in memory with hasTimeInRange rather than in SQL, so the result
	 * keeps their oldest-update-first order and is empty when nothing is active.
	 */
	public ArrayList<PreAlarmAlarm> getAlarmsBetween(long start, long end) {
		ArrayList<PreAlarmAlarm> alarms = new ArrayList<PreAlarmAlarm>();
		ArrayList<PreAlarmAlarm> activeAlarms = getActiveAlarms();
		for (PreAlarmAlarm act : activeAlarms) {
			if (act.hasTimeInRange(start, end)) {
				alarms.add(act);
			}
		}

		return alarms;
	}

	/**
	 * Returns every active row with the same hour and minute as queryAlarm, oldest update first;
	 * this can include queryAlarm's own row.
	 */
	public ArrayList<PreAlarmAlarm> getActiveAlarmsAtTime(
			PreAlarmAlarm queryAlarm) {
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor cursor = sdb.query("my_alarms", null,
				"active>? AND hour=? AND min=?", new String[] { "0",
						String.valueOf(queryAlarm.getHour()),
						String.valueOf(queryAlarm.getMinute()) }, null, null,
				"updated ASC");
		ArrayList<PreAlarmAlarm> list = new ArrayList<PreAlarmAlarm>(
				cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				list.add(new PreAlarmAlarm(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}
	
	/**
	 * Same lookup as getRecordById but builds a PreAlarmAlarm; null when no row has that id.
	 */
	public PreAlarmAlarm getAlarmById(long alarmId) {
		PreAlarmAlarm al = null;
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor c = null;
		try {
			c = sdb.query("my_alarms", null, "_id="
							+ alarmId, null, null, null, null);
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				al = new PreAlarmAlarm(c);
			}
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return al;
	}

	/**
	 * Reads the whole table with no filter or ORDER BY, so the list order is whatever SQLite
	 * returns.
	 */
	public ArrayList<PreAlarmAlarm> getAllAlarms() {
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor cursor = sdb.query("my_alarms", null, null, null, null, null,
				null);
		ArrayList<PreAlarmAlarm> list = new ArrayList<PreAlarmAlarm>(
				cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				list.add(new PreAlarmAlarm(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Writes last_time directly by id. Any failure is printed and swallowed, so the caller cannot
	 * tell whether the row changed, and an unknown id changes nothing.
	 */
	public void updateLastTime(long alarmId, long lastTime) {
		try {
			ClockApplication
					.getInstance()
					.getDataStore()
					.getWritableDatabase()
					.execSQL(
							"UPDATE `my_alarms` SET `last_time` = " + lastTime
									+ " WHERE `_id` = " + alarmId);
		} catch (SQLiteException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Deactivates and saves only one-time alarms that share queryAlarm's hour and minute.
	 * Repeating alarms at that time, and queryAlarm itself (matched by id), stay as they are.
	 */
	public void disableOthersAtTime(PreAlarmAlarm queryAlarm) {
		ArrayList<PreAlarmAlarm> others = getActiveAlarmsAtTime(queryAlarm);
		if (others.size() > 0) {
			for (int i = 0; i < others.size(); i++) {
				if (others.get(i).isOneTime()
						&& queryAlarm.getId() != others.get(i).getId()) {
					others.get(i).setActive(false);
					others.get(i).save();
				}
			}
		}
	}

	
	/**
	 * Returns all rows with active above zero, oldest update first. If the database cannot be
	 * opened, including on a NoSuchMethodError, the error is printed and an empty list comes back
	 * instead of a throw.
	 */
	public ArrayList<PreAlarmAlarm> getActiveAlarms() {
		SQLiteDatabase sdb;
		
		try {
			sdb = ClockApplication.getInstance().getDataStore()
					.getWritableDatabase();
		} catch (NoSuchMethodError e) {
			ThrowableExtension.printStackTrace(e);
			return new ArrayList<PreAlarmAlarm>();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return new ArrayList<PreAlarmAlarm>();
		}

		ArrayList<PreAlarmAlarm> list;
		
		Cursor cursor = sdb.query("my_alarms", null,
				"active>?", new String[] { "0" }, null, null,
				"updated ASC");
		// A null or already closed cursor is treated as no rows.
		if (cursor == null || cursor.isClosed()) {
			list = new ArrayList<PreAlarmAlarm>();
		} else {
			list = new ArrayList<PreAlarmAlarm>(
					cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					list.add(new PreAlarmAlarm(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list;
	}
	
	/**
	 * Delete alarm record by id after clearing the shared cache.
	 * 
	 * @param id
	 * @return true if deletion was successful
	 */
	public boolean deleteAlarm(long id) {
		// The cache is cleared before the delete runs, so it is emptied even when no row has that
		// id and false is returned.
		ClockApplication.getSharedCache().clear();

		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		int del = sdb.delete("my_alarms", "_id=?",
				new String[] { String.valueOf(id) });

		return (del > 0);
	}

	/**
	 * Get list of alarms whose snooze time is still in the future.
	 * 
	 * @return array of alarms
	 */
	public ArrayList<PreAlarmAlarm> getSnoozedAlarms() {
		Calendar now = TimeUtils.getCalendar();
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();

		// Only snoozes strictly later than the current moment are returned; past snoozes are
		// skipped, not reset.
		Cursor cursor = sdb.query("my_alarms", null, "snooze_ts>?",
				new String[] { String.valueOf(now.getTimeInMillis()) }, null,
				null, null);
		ArrayList<PreAlarmAlarm> list;

		if (cursor == null || cursor.isClosed()) {
			list = new ArrayList<PreAlarmAlarm>();
		} else {
			list = new ArrayList<PreAlarmAlarm>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					list.add(new PreAlarmAlarm(cursor));
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return list;
	}

	/**
	 * Like getAllAlarms but builds plain Alarm objects and closes the cursor in finally.
	 */
	public ArrayList<Alarm> getAllRecords() {
		ArrayList<Alarm> list = new ArrayList<Alarm>();

		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();

		Cursor cursor = sdb.query("my_alarms", null, null, null, null, null,
				null);
		try {
			if (cursor.moveToFirst()) {
				do {
					list.add(new Alarm(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Always true; nothing is checked.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Picks a row whose updated value equals the table maximum. With several such rows the first
	 * one the cursor yields is used. An empty table, or one where every updated is NULL, gives
	 * null.
	 */
	public PreAlarmAlarm getLastUpdatedAlarm() {
		PreAlarmAlarm al = null;
		SQLiteDatabase sdb = ClockApplication.getInstance().getDataStore()
				.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = sdb
					.query("my_alarms", null,
							"updated = (SELECT MAX(updated) FROM my_alarms)",
							null, null, null, null);
			if (cursor.moveToFirst()) {
				al = new PreAlarmAlarm(cursor);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return al;
	}

	/**
	 * @return alarm which will ring earlier than any other.
	 */
	public PreAlarmAlarm getEarliestActiveAlarm() {
		ArrayList<PreAlarmAlarm> active = getActiveAlarms();
		PreAlarmAlarm compare = null;
		// Keeps the alarm with the smallest getNextTime. Only a strictly later time keeps the old
		// candidate, so on an equal time the later list entry wins. Because the list is ordered
		// oldest update first, ties go to the most recently updated alarm. An empty list gives
		// null.
		for (int i = 0; i < active.size(); i++) {
			PreAlarmAlarm next = active.get(i);
			if (compare != null && next.getNextTime() > compare.getNextTime()) {
				next = compare;
			}

			compare = next;
		}

		return compare;
	}

	/**
	 * Same as findNextAlarm with pre-alarms included.
	 * 
	 * @return alarm object or null
	 */
	public PreAlarmAlarm getUpcomingAlarm() {
		return findNextAlarm(true);
	}
}
