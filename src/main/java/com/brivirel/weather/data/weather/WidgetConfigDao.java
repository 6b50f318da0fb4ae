/*
 * Keeps one widget_config row per placed widget. The finders take a database the caller holds open
 * and attach each widget's location weather through LocationDao on that same database. Insert,
 * delete and the exists checks open and release through DatabaseManager themselves.
 */
package com.brivirel.weather.data.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.weather.data.DatabaseManager;
import com.brivirel.weather.widget.weather.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of each placed weather widget and the location it shows. A locked widget follows the
 * device's position.
 */
final class WidgetConfigDao {
	static void createTable(SQLiteDatabase db) {
		// widget_id is the primary key, so insert's replace overwrites a widget's row instead of
		// adding a second one. A row given no location holds -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS `widget_config` (`widget_id` INTEGER PRIMARY KEY, `widget_type` INTEGER, `locked` INTEGER DEFAULT 0,"
				+ " `opacity` INTEGER DEFAULT 75, `location_id` INTEGER DEFAULT -1);");
	}

	/**
	 * A null selection reads every row. Each row found runs a further LocationDao.getWeather
	 * lookup on the same database with its stored location id, -1 included.
	 */
	private static List<WidgetConfig> find(SQLiteDatabase db, String selection, String... args) {
		final List<WidgetConfig> result = new ArrayList<>();
		final Cursor c = db.query("widget_config", new String[]{"widget_id", "widget_type", "locked", "opacity", "location_id"}, selection, args, null, null, null);
		try {
			while (c.moveToNext()) {
				final WidgetConfig cfg = new WidgetConfig();
				cfg.setWidgetId(c.getInt(0));
				cfg.setType(WidgetType.fromCode(c.getInt(1)));
				cfg.setLocked(c.getInt(2) == 1);
				cfg.setOpacity(c.getInt(3));
				cfg.setWeather(LocationDao.getWeather(db, c.getLong(4)));
				result.add(cfg);
			}
		} finally {
			c.close();
		}
		return result;
	}

	static List<WidgetConfig> findByLocationId(SQLiteDatabase db, long locationId) {
		return find(db, "location_id=?", String.valueOf(locationId));
	}

	static List<WidgetConfig> findByWidgetType(SQLiteDatabase db, WidgetType type) {
		// WIDGET_ALL matches every widget, so no filter is applied.
		if (type == WidgetType.WIDGET_ALL)
			return find(db, null);
		return find(db, "widget_type=?", String.valueOf(type.code));
	}

	static WidgetConfig findByWidgetId(SQLiteDatabase db, int widgetId) {
		final List<WidgetConfig> found = find(db, "widget_id=?", String.valueOf(widgetId));
		// widget_id is the primary key, so at most one row matches; null when the widget has none.
		return found.isEmpty() ? null : found.get(0);
	}

	static void insert(DatabaseManager dbHelper, WidgetConfig cfg) {
		final ContentValues values = new ContentValues();
		values.put("widget_id", cfg.getWidgetId());
		values.put("widget_type", cfg.getType().code);
		values.put("locked", cfg.isLocked() ? 1 : 0);
		values.put("opacity", cfg.getOpacity());
		values.put("location_id", cfg.getSourceId());
		// replace inserts the row, or replaces the one with the same widget_id.
		dbHelper.openDatabase().replace("widget_config", null, values);
		dbHelper.closeDatabase();
	}

	static void deleteByWidgetIds(DatabaseManager dbHelper, int[] widgetIds) {
		// Each id is deleted with its own open and release, not in one transaction; an empty array
		// does nothing.
		for (int widgetId : widgetIds) {
			deleteByWidgetId(dbHelper, widgetId);
		}
	}

	static void deleteByWidgetId(DatabaseManager dbHelper, int widgetId) {
		dbHelper.openDatabase().delete("widget_config", "widget_id=?", new String[]{String.valueOf(widgetId)});
		dbHelper.closeDatabase();
	}

	private static boolean exists(DatabaseManager dbHelper, String selection, String... args) {
		// Opened before the try, so a failed open is not released.
		SQLiteDatabase db = dbHelper.openDatabase();
		try {
			// queryNumEntries counts the rows matching selection, and any count above zero means
			// one exists.
			return DatabaseUtils.queryNumEntries(db, "widget_config", selection, args) > 0;
		} finally {
			dbHelper.closeDatabase();
		}
	}

	static boolean existsForWidget(DatabaseManager dbHelper, int widgetId) {
		return exists(dbHelper, "widget_id=?", String.valueOf(widgetId));
	}

	static boolean existsForLocation(DatabaseManager dbHelper, long locationId) {
		return exists(dbHelper, "location_id=?", String.valueOf(locationId));
	}

	static boolean hasTrackedByGps(DatabaseManager dbHelper) {
		// insert stores locked as 1, so this is true when any widget is locked.
		return exists(dbHelper, "locked=1");
	}

	static boolean hasClockWidget(DatabaseManager dbHelper) {
		// True when a widget of either clock type exists; the two codes are bound as strings.
		return exists(dbHelper, "widget_type IN (?,?)", String.valueOf(WidgetType.WIDGET_TEXT_WITH_CLOCK.code), String.valueOf(WidgetType.WIDGET_WITH_CLOCK.code));
	}
}
