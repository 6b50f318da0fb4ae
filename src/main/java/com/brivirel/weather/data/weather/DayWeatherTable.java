/*
 * Stores and reads the daily rows of each location. insertDayWeather writes a batch on a database
 * the caller already holds open, and fillByPolicy fills a LocationWeather from the day and hour
 * tables. How much it fills depends on the policy: the current condition, then all days, then all
 * hours. deleteByLocation opens and releases through DatabaseManager's count, so it can run inside
 * a caller's open database or on its own.
 */
package com.brivirel.weather.data.weather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brivirel.weather.data.DatabaseManager;
import com.brivirel.weather.data.sql.SqlUtils;

import java.util.ArrayList;

/**
 * Daily rows of each location's feed, in seconds and °F; -1 marks a missing sun or moon time.
 * fillByPolicy also reads the hourly rows, since the current condition joins a day and an hour.
 */
final class DayWeatherTable {
	/**
	 * The order here is the contract for the placeholders 1 to 9 in insertDayWeather and the
	 * cursor indices 0 to 8 in read. Reordering a name breaks both unless they change with it.
	 */
	static final String[] COLUMNS = {"location_id", "timestamp", "weather_code", "min_temp", "max_temp", "sunrise", "sunset", "moonrise", "moonset"};
	private static final String insertSql = SqlUtils.buildInsertSql("day_weather", COLUMNS);

	static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS `day_weather` (`location_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `weather_code` INTEGER,"
				+ " `min_temp` REAL, `max_temp` REAL, `sunrise` INTEGER, `sunset` INTEGER, `moonrise` INTEGER, `moonset` INTEGER);");
	}

	/**
	 * Opening through the manager raises its count, so a call made inside WeatherModel's open
	 * database reuses that instance and doesn't close it.
	 */
	static void deleteByLocation(DatabaseManager dbHelper, long locId) {
		final SQLiteDatabase db = dbHelper.openDatabase();
		try {
			db.delete("day_weather", "location_id=?", new String[]{String.valueOf(locId)});
		} finally {
			dbHelper.closeDatabase();
		}
	}

	/**
	 * Does not open or close the database, so the caller must hold it open for the whole batch.
	 */
	static void insertDayWeather(SQLiteDatabase db, ArrayList<DayWeather> days, long locId) {
		final SQLiteStatement statement = db.compileStatement(insertSql);
		for (DayWeather d : days) {
			statement.clearBindings();
			// Timestamps go in as seconds, since getTimestampSeconds divides the stored
			// milliseconds by 1000. The int weatherCode is widened to long.
			final long[] values = {locId, d.getTimestampSeconds(), d.weatherCode};
			for (int i = 0; i < values.length; i++) {
				statement.bindLong(1 + i, values[i]);
			}
			statement.bindDouble(4, d.minTemp);
			statement.bindDouble(5, d.maxTemp);
			// Sun and moon times go to placeholders 6 to 9, keeping the -1 of a missing time as
			// stored.
			final long[] times = {d.getSunrise(), d.getSunset(), d.getMoonrise(), d.getMoonset()};
			for (int i = 0; i < times.length; i++) {
				statement.bindLong(6 + i, times[i]);
			}
			statement.executeInsert();
		}
		statement.close();
	}

	private static DayWeather read(Cursor c) {
		// The cast brings the chain back to DayWeather.Builder for its own setters. A NULL
		// temperature comes back as NaN.
		return ((DayWeather.Builder) new DayWeather.Builder().setLocationId(c.getLong(0)).setTimestamp(c.getLong(1)).setWeatherCode(c.getInt(2)))
				.setMinTemp(c.isNull(3) ? Double.NaN : c.getDouble(3)).setMaxTemp(c.isNull(4) ? Double.NaN : c.getDouble(4)).setSunrise(c.getLong(5)).setSunset(c.getLong(6))
				.setMoonrise(c.getLong(7)).setMoonset(c.getLong(8)).build();
	}

	/**
	 * Query of the rows of one location. With now set, only the row nearest to now is returned,
	 * preferring the latest one that has begun, otherwise all rows in time order.
	 */
	private static Cursor query(SQLiteDatabase db, String table, String[] columns, long locId, Long now) {
		final String sql = "SELECT " + SqlUtils.joinBackquoted(",", columns) + " FROM `" + table + "` WHERE `location_id`=? ORDER BY ";
		if (now == null)
			return db.rawQuery(sql + "`timestamp`;", new String[]{String.valueOf(locId)});
		final String n = String.valueOf(now);
		// Rows that have begun sort first, and the distance then picks the nearest, which among
		// begun rows is the latest. With rows at 100, 200 and 300 and now 250, row 200 wins; with
		// now 50, none has begun and 100 is the nearest.
		return db.rawQuery(sql + "(`timestamp`<=?) DESC, ABS(`timestamp`-?) LIMIT 1;", new String[]{String.valueOf(locId), n, n});
	}

	/**
	 * nowSeconds must be in seconds, like the stored timestamps. BASIC leaves result untouched.
	 */
	static void fillByPolicy(SQLiteDatabase db, long nowSeconds, LocationWeather result, LocationWeather.DataFillPolicy policy) {
		if (policy == LocationWeather.DataFillPolicy.BASIC)
			return;
		final long locId = result.getSourceId();
		DayWeather day = null;
		HourWeather hour = null;
		Cursor c = query(db, "day_weather", COLUMNS, locId, nowSeconds);
		try {
			if (c.moveToFirst()) day = read(c);
		} finally {
			c.close();
		}
		// The hour table is selected with HourWeatherTable.COLUMNS, so HourWeatherTable.read finds
		// its indices.
		c = query(db, "hour_weather", HourWeatherTable.COLUMNS, locId, nowSeconds);
		try {
			if (c.moveToFirst()) hour = HourWeatherTable.read(c);
		} finally {
			c.close();
		}
		// A condition is set only when an hour row exists; its day may still be null when no day
		// row is stored.
		if (hour != null)
			result.setCondition(new WeatherCondition(day, hour));

		// compareTo follows the declaration order of DataFillPolicy, so FULL_FORECAST and every
		// later policy get the days. Only HOUR_BY_HOUR_FULL_FORECAST also gets the hours.
		if (policy.compareTo(LocationWeather.DataFillPolicy.FULL_FORECAST) >= 0) {
			c = query(db, "day_weather", COLUMNS, locId, null);
			try {
				while (c.moveToNext()) result.addDayWeather(read(c));
			} finally {
				c.close();
			}
		}
		if (policy == LocationWeather.DataFillPolicy.HOUR_BY_HOUR_FULL_FORECAST) {
			c = query(db, "hour_weather", HourWeatherTable.COLUMNS, locId, null);
			try {
				while (c.moveToNext()) result.addHourWeather(HourWeatherTable.read(c));
			} finally {
				c.close();
			}
		}
	}
}
