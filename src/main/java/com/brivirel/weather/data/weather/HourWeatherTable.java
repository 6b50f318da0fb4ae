/*
 * Writes and reads the hourly rows of each location. The insert runs on a database the caller
 * holds open, and read turns one row into an HourWeather. DayWeatherTable uses read and COLUMNS
 * when it fills a location's condition and hours. Deletion opens and releases through
 * DatabaseManager's count.
 */
package com.brivirel.weather.data.weather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brivirel.weather.data.DatabaseManager;
import com.brivirel.weather.data.sql.SqlUtils;

import java.util.ArrayList;

/**
 * Hourly rows of each location's feed. Times are in seconds, units as in the feed (°F, km/h,
 * mm, km, mbar); NULL stands for an unset value.
 */
final class HourWeatherTable {
	/**
	 * This order fixes the placeholders 1 to 18 of insertHourWeather and the indices 0 to 17 of
	 * read. Each cursor index is its placeholder minus one.
	 */
	static final String[] COLUMNS = {"location_id", "timestamp", "weather_code", "weather_text", "temp", "feels_like", "dew_point", "wind_speed", "wind_dir", "wind_chill", "precip", "chance_of_precip", "visibility", "humidity", "pressure", "pressure_prediction", "daylight", "current"};
	private static final String insertSql = SqlUtils.buildInsertSql("hour_weather", COLUMNS);

	static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS `hour_weather` (`location_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `weather_code` INTEGER, `weather_text` TEXT,"
				+ " `temp` REAL, `feels_like` REAL, `dew_point` REAL, `wind_speed` REAL, `wind_dir` REAL, `wind_chill` REAL, `precip` REAL, `chance_of_precip` REAL,"
				+ " `visibility` REAL, `humidity` REAL, `pressure` REAL, `pressure_prediction` REAL, `daylight` INTEGER, `current` INTEGER);");
	}

	/**
	 * Nests inside an already open database by raising and lowering DatabaseManager's count.
	 */
	static void deleteByLocation(DatabaseManager dbHelper, long locId) {
		final SQLiteDatabase db = dbHelper.openDatabase();
		try {
			db.delete("hour_weather", "location_id=?", new String[]{String.valueOf(locId)});
		} finally {
			dbHelper.closeDatabase();
		}
	}

	/**
	 * Needs db already open. Each row's bindings are cleared first so no value from the previous
	 * hour is left behind.
	 */
	static void insertHourWeather(SQLiteDatabase db, ArrayList<HourWeather> hours, long locId) {
		final SQLiteStatement statement = db.compileStatement(insertSql);
		for (HourWeather h : hours) {
			statement.clearBindings();
			statement.bindLong(1, locId);
			statement.bindLong(2, h.getTimestampSeconds());
			statement.bindLong(3, h.weatherCode);
			SqlUtils.bindStringOrNull(statement, 4, h.weatherText);
			// The twelve doubles take placeholders 5 to 16, in the same order as temp to
			// pressure_prediction in COLUMNS.
			final double[] values = {h.temp, h.feelsLike, h.dewPoint, h.windSpeed, h.windDir, h.windChill, h.precip, h.chanceOfPrecip, h.visibility, h.humidity, h.pressure, h.pressurePrediction};
			for (int i = 0; i < values.length; i++) {
				SqlUtils.bindDoubleOrNull(statement, 5 + i, values[i]);
			}
			// Booleans are stored as 1 or 0, and read takes only 1 as true.
			statement.bindLong(17, h.dayLight ? 1 : 0);
			statement.bindLong(18, h.current ? 1 : 0);
			statement.executeInsert();
		}
		statement.close();
	}

	/**
	 * Reads a row selected with COLUMNS in their order.
	 */
	static HourWeather read(Cursor c) {
		// The timestamp column holds seconds, which setTimestamp turns back into milliseconds.
		return new HourWeather.Builder().setLocationId(c.getLong(0)).setTimestamp(c.getLong(1)).setWeatherCode(c.getInt(2))
				.setWeatherText(c.getString(3)).setTemp(SqlUtils.getDoubleOrNaN(c, 4)).setFeelsLike(SqlUtils.getDoubleOrNaN(c, 5))
				.setDewPoint(SqlUtils.getDoubleOrNaN(c, 6)).setWindSpeed(SqlUtils.getDoubleOrNaN(c, 7)).setWindDir(SqlUtils.getDoubleOrNaN(c, 8))
				.setWindChill(SqlUtils.getDoubleOrNaN(c, 9)).setPrecip(SqlUtils.getDoubleOrNaN(c, 10)).setChanceOfPrecip(SqlUtils.getDoubleOrNaN(c, 11))
				.setVisibility(SqlUtils.getDoubleOrNaN(c, 12)).setHumidity(SqlUtils.getDoubleOrNaN(c, 13)).setPressure(SqlUtils.getDoubleOrNaN(c, 14))
				.setPressurePrediction(SqlUtils.getDoubleOrNaN(c, 15)).setDayLight(c.getInt(16) == 1).setCurrent(c.getInt(17) == 1).build();
	}
}
