/*
 * Opens and versions the SQLite database holding alarms, their weekdays, the day_of_week table and
 * selected music. SQLiteOpenHelper calls onCreate when no database exists and onUpgrade when the
 * stored version is lower than 102. onCreate builds the full current schema and then runs the seed
 * statements supplied by DayOfWeekDao. onUpgrade either adds missing columns in place or rebuilds
 * every table.
 */
package com.brivirel.myclockfree.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "myalarmclock.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
	 * as oldVersion.
	 */
	private static final int DATABASE_VERSION = 102;

	public AlarmDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Executes DayOfWeekDao.seedStatements in array order; it runs after the tables are created,
	 * so the statements can rely on them.
	 */
	private void runSchemaStatements(SQLiteDatabase db) {
		int len = DayOfWeekDao.seedStatements.length;
		for (int i = 0; i < len; i++) {
			db.execSQL(DayOfWeekDao.seedStatements[i]);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Already includes the pre-alarm and dismiss columns, so a freshly created database needs
		// none of the ALTER statements in onUpgrade.
		db.execSQL(
			"CREATE TABLE my_alarms (\n" +
			"  _id INTEGER PRIMARY KEY,\n" +
			"  active INTEGER,\n" +
			"  created INTEGER,\n" +
			"  updated INTEGER,\n" +
			"  last_time INTEGER,\n" +
			"  hour INTEGER,\n" +
			"  min INTEGER,\n" +
			"  snooze INTEGER,\n" +
			"  snooze_ts INTEGER,\n" +
			"  ringtone_id INTEGER,\n" +
			"  volume INTEGER,\n" +
			"  inc_volume INTEGER,\n" +
			"  vibration INTEGER,\n" +
			"  notes TEXT,\n" +
			"  is_pre_alarm INTEGER,\n" +
			"  pre_alarm_skip_ts INTEGER,\n" +
			"  snooze_counter INTEGER,\n" +
			"  pre_alarm_attempts INTEGER,\n" +
			"  dismiss_type INTEGER DEFAULT 0,\n" +
			"  dismiss_settings TEXT\n" +
			");");

		db.execSQL(
			"CREATE TABLE day_of_week (\n" +
			"  _id INTEGER PRIMARY KEY,\n" +
			"  sort_weight INTEGER,\n" +
			"  title TEXT\n" +
			");");
		
		// The composite key lets an alarm link to each day at most once; inserting the same pair
		// again fails.
		db.execSQL(
			"CREATE TABLE alarm_to_day (\n" +
			"  alarm_id INTEGER,\n" +
			"  day_id INTEGER,\n" +
			" PRIMARY KEY (alarm_id, day_id) );");

		db.execSQL(
			"CREATE TABLE selected_music (\n" +
			"  media_id INTEGER PRIMARY KEY,\n" +
			"  sort INTEGER\n" +
			");");
		
		runSchemaStatements(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step from 100 migrates in place: 100 gains the pre-alarm columns, 100 and 101 the
		// dismiss columns. An upgrade from below 100 drops and recreates all four tables, discarding stored
		// alarms.
		if (oldVersion <= 101 && newVersion == 102) {
			// Each ALTER has its own try, so an SQLException, e.g. from a column that already
			// exists, is printed and the remaining statements still run.
			try {
				db.execSQL("ALTER TABLE `my_alarms` ADD COLUMN `dismiss_type` INTEGER DEFAULT 0;");
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			try {
				db.execSQL("ALTER TABLE `my_alarms` ADD COLUMN `dismiss_settings` TEXT;");
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		// Runs after the dismiss block, so a version 100 database ends with all six columns; a
		// version 101 database skips this block.
		if (oldVersion == 100 && newVersion >= 101) {
			try {
				db.execSQL("ALTER TABLE `my_alarms` ADD COLUMN `is_pre_alarm` INTEGER DEFAULT 0;");
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			try {
				db.execSQL("ALTER TABLE `my_alarms` ADD COLUMN `pre_alarm_skip_ts` INTEGER DEFAULT 0;");
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			try {
				db.execSQL("ALTER TABLE `my_alarms` ADD COLUMN `snooze_counter` INTEGER DEFAULT 0;");
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			try {
				db.execSQL("ALTER TABLE `my_alarms` ADD COLUMN `pre_alarm_attempts` INTEGER DEFAULT 0;");
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (oldVersion < 100) {
			db.execSQL("DROP TABLE IF EXISTS my_alarms");
			db.execSQL("DROP TABLE IF EXISTS day_of_week");
			db.execSQL("DROP TABLE IF EXISTS alarm_to_day");
			db.execSQL("DROP TABLE IF EXISTS selected_music");
			// Recreates the full schema and reruns the seed statements.
			onCreate(db);
		}
	}
}
