/*
 * Maps rows of the locations table to LocationInfo and LocationWeather objects and back.
 * findLocationId matches a location by provider key, postal code or exact coordinates,
 * insertLocation and updateLocation write rows, and the readers decode SELECT * cursors by column
 * position. Those positions assume the column order created by createTable, which is the order of
 * ALL_COLUMNS, so the table definition, ALL_COLUMNS, readInfo and readWeatherFields must change
 * together. Callers pass in an open SQLiteDatabase or DatabaseManager and keep ownership of it,
 * while findLocationId and the cursor readers close their own statement or cursor in finally
 * blocks.
 */
package com.brivirel.weather.data.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.brivirel.weather.config.AppLog;
import com.brivirel.weather.data.DatabaseManager;
import com.brivirel.weather.data.sql.SqlUtils;

import java.util.ArrayList;

final class LocationDao {
    /**
     * Writable columns in the order bindInfo uses for parameters 1 to 12 and the SET order in
     * updateLocation; _id, feed_update_time and feed_provider are not among them.
     */
    static final String[] INSERT_COLUMNS = {"provider_id", "provider_type", "post_code", "latitude", "longitude", "gmt_offset", "city", "area", "country", "locale", "auto_location", "track_time"};
    /**
     * Full row layout, where the position in this array is the cursor offset used by readInfo and
     * readWeatherFields; for example feed_provider is index 14.
     */
    static final String[] ALL_COLUMNS = {"_id", "provider_id", "provider_type", "post_code", "latitude", "longitude", "gmt_offset", "city", "area", "country", "locale", "auto_location", "track_time", "feed_update_time", "feed_provider"};
    private static final String insertSql = SqlUtils.buildInsertSql("locations", INSERT_COLUMNS);

    /**
     * Returns the _id of the first row matching any supplied criterion, or -1 when no row matches.
     * Clauses are joined with OR, so a row matching only the postal code is found even if its
     * provider id differs. Example: key "k", postal code "p" and no coordinates give WHERE
     * (`provider_id`=? AND `provider_type`=N) OR `post_code`=? LIMIT 1 with args k, p.
     */
    static long findLocationId(SQLiteDatabase database, LocationInfo location) {
        final StringBuilder b = new StringBuilder();
        final ArrayList<String> args = new ArrayList<>();
        b.append("SELECT `_id` FROM `locations` WHERE ");
        boolean sep = false;
        if (location.getKey() != null) {
            b.append("(`provider_id`=?").append(" AND ");
            args.add(location.getKey());
            // provider_type and the coordinates are appended as literals rather than bound, so
            // args holds only the string values, in the order their ? markers appear.
            b.append("`provider_type`=").append(location.getProviderId()).append(")");
            sep = true;
        }

        if (location.getPostalCode() != null) {
            if (sep) b.append(" OR ");
            b.append("`post_code`=?");
            args.add(location.getPostalCode());
            sep = true;
        }

        if (location.hasCoordinates()) {
            if (sep) b.append(" OR ");
            // The coordinate match is exact equality on the REAL columns, written in Java's
            // double-to-string form.
            b.append("(`latitude`=").append(location.getLatitude()).append(" AND ");
            b.append("`longitude`=").append(location.getLongitude()).append(")");
        }
        // With no key, no postal code and no coordinates the WHERE clause would be empty, so this
        // returns -1 before compiling anything.
        if (!sep && !location.hasCoordinates()) return -1L;
        b.append(" LIMIT 1;");

        final String sql = b.toString();

        final SQLiteStatement statement = database.compileStatement(sql);
        // bindAllArgsAsStrings binds args to the ? markers 1..n by position.
        statement.bindAllArgsAsStrings(args.toArray(new String[0]));

        try {
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException ex) {
            return -1L;
        } finally {
            statement.close();
        }
    }

    /**
     * Writes the whole row with REPLACE. A source id below 1 puts null in _id so SQLite assigns a
     * new id; otherwise any row with that id is replaced by these values. Returns the row id, or
     * -1 if SQLite reports an error.
     */
    static long insertLocation(SQLiteDatabase database, LocationWeather weather) {
        ContentValues values = new ContentValues();
        values.put("_id", weather.getSourceId() < 1L ? null : weather.getSourceId());
        values.put("provider_id", weather.getInfo().getKey());
        values.put("provider_type", weather.getInfo().getProviderId());
        values.put("post_code", weather.getInfo().getPostalCode());
        values.put("latitude", weather.getInfo().getLatitude());
        values.put("longitude", weather.getInfo().getLongitude());
        values.put("gmt_offset", weather.getInfo().getGmtOffset());
        values.put("city", weather.getInfo().getName());
        values.put("area", weather.getInfo().getAdministrativeArea());
        values.put("country", weather.getInfo().getCountry());
        // auto_location stores isFromCache as 1 or 0; readInfo treats only 1 as true.
        values.put("auto_location", weather.getInfo().isFromCache() ? 1 : 0);
        values.put("track_time", weather.getInfo().getUpdatedAt());
        values.put("feed_update_time", weather.getUpdateTime());
        values.put("feed_provider", weather.getProviderId());
        values.put("locale", weather.getInfo().getLocaleId());

        return database.replace("locations", null, values);
    }

    /**
     * Reads only the LocationInfo part of the row with the given id, or returns null when no row
     * has it; the cursor is closed on every path, including when reading throws.
     */
    static LocationInfo getLocationInfo(SQLiteDatabase database, long locationId) {
        final String query = "SELECT * FROM `locations` WHERE `_id`=? LIMIT 1;";

        Cursor c = null;
        try {
            c = database.rawQuery(query, new String[]{String.valueOf(locationId)});
            if (c.moveToFirst())
                return readInfo(c, 0);

            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    static LocationWeather readWeather(Cursor cursor) {
        return readWeather(cursor, 0);
    }

    /**
     * offset is the cursor index of this row's _id column; it is 0 for a plain SELECT * on
     * locations.
     */
    static LocationWeather readWeather(Cursor cursor, int offset) {
        LocationWeather result = new LocationWeather();
        readWeatherFields(result, cursor, offset);
        return result;
    }

    /**
     * The column order here fixes the SELECT * order and must stay aligned with ALL_COLUMNS. IF
     * NOT EXISTS leaves an existing table untouched, so changing this definition does not alter
     * tables that were already created.
     */
    static void createTable(SQLiteDatabase db) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS `locations` (");
        sql.append("`_id` INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("`provider_id` TEXT DEFAULT NULL,");
        sql.append("`provider_type` INTEGER DEFAULT 0,");
        sql.append("`post_code` TEXT DEFAULT NULL,");
        sql.append("`latitude` REAL DEFAULT NULL,");
        sql.append("`longitude` REAL DEFAULT NULL,");
        sql.append("`gmt_offset` INTEGER NOT NULL DEFAULT -1,");
        sql.append("`city` TEXT DEFAULT NULL,");
        sql.append("`area` TEXT DEFAULT NULL,");
        sql.append("`country` TEXT DEFAULT NULL,");
        sql.append("`locale` INTEGER DEFAULT -1,");
        sql.append("`auto_location` INTEGER DEFAULT 0,");
        sql.append("`track_time` INTEGER DEFAULT -1,");
        sql.append("`feed_update_time` INTEGER DEFAULT -1,");
        sql.append("`feed_provider` INTEGER DEFAULT 0");
        sql.append(");");

        db.execSQL(sql.toString());
    }

    /**
     * Binds parameters 1 to 12 in INSERT_COLUMNS order. Text and coordinate values go through the
     * SqlUtils bind...OrNull helpers, while provider id, GMT offset, locale, cache flag and track
     * time are bound as longs.
     */
    private static void bindInfo(SQLiteStatement statement, LocationInfo info) {
        SqlUtils.bindStringOrNull(statement, 1, info.getKey());
        statement.bindLong(2, info.getProviderId());
        SqlUtils.bindStringOrNull(statement, 3, info.getPostalCode());
        SqlUtils.bindDoubleOrNull(statement, 4, info.getLatitude());
        SqlUtils.bindDoubleOrNull(statement, 5, info.getLongitude());
        statement.bindLong(6, info.getGmtOffset());
        SqlUtils.bindStringOrNull(statement, 7, info.getName());
        SqlUtils.bindStringOrNull(statement, 8, info.getAdministrativeArea());
        SqlUtils.bindStringOrNull(statement, 9, info.getCountry());
        statement.bindLong(10, info.getLocaleId());
        statement.bindLong(11, info.isFromCache() ? 1 : 0);
        statement.bindLong(12, info.getUpdatedAt());
    }

    /**
     * Rewrites the twelve writable columns of row locationId from info and leaves _id,
     * feed_update_time and feed_provider unchanged. Parameter 13 is the WHERE id, so bindInfo must
     * fill exactly 1 to 12. If no row has that id, the UPDATE changes nothing and raises no error.
     */
    static void updateLocation(DatabaseManager dbHelper, LocationInfo info, long locationId) {
        final String sql = "UPDATE `locations` SET `provider_id`=?, `provider_type`=?, `post_code`=?, `latitude`=?, `longitude`=?, `gmt_offset`=?, `city`=?, `area`=?, `country`=?, `locale`=?, `auto_location`=?, `track_time`=? WHERE `_id`=?";
        SQLiteStatement statement = dbHelper.getStatement(sql);
        bindInfo(statement, info);
        statement.bindLong(13, locationId);
        statement.execute();
        statement.close();
    }

    // Column layout follows ALL_COLUMNS, starting at offset.
    static void readWeatherFields(LocationWeather result, Cursor cursor, int offset) {
        // readInfo starts at offset + 1 because offset itself is _id, which is read next as the
        // source id.
        result.setInfo(readInfo(cursor, offset));
        result.setSourceId(cursor.getLong(offset));
        // offset + 13 and offset + 14 are feed_update_time and feed_provider in ALL_COLUMNS.
        result.setUpdateTime(cursor.getLong(offset + 13));
        result.setProviderId(cursor.getInt(offset + 14));
    }

    /**
     * Builds a LocationInfo from columns offset + 1 to offset + 12. Key and provider type are set
     * together in one call, and latitude and longitude are read through SqlUtils.getDoubleOrNaN.
     */
    private static LocationInfo readInfo(Cursor cursor, int offset) {
        LocationInfo info = new LocationInfo();
        info.setKeyAndProviderId(cursor.getString(offset + 1), cursor.getInt(offset + 2));
        info.setPostalCode(cursor.getString(offset + 3));
        info.setCoordinates(SqlUtils.getDoubleOrNaN(cursor, offset + 4), SqlUtils.getDoubleOrNaN(cursor, offset + 5));
        info.setGmtOffset(cursor.getLong(offset + 6));
        info.setName(cursor.getString(offset + 7));
        info.setAdministrativeArea(cursor.getString(offset + 8));
        info.setCountry(cursor.getString(offset + 9));
        info.setLocaleId(cursor.getInt(offset + 10));
        // Only a stored 1 counts as auto-located, so any other integer reads as false.
        info.setCacheInfo(cursor.getInt(offset + 11) == 1, cursor.getLong(offset + 12));
        return info;
    }

    /**
     * Same lookup as getLocationInfo, but returns the full LocationWeather with source id and feed
     * fields, or null when the id has no row.
     */
    static LocationWeather getWeather(SQLiteDatabase db, long locationId) {
        final String query = "SELECT * FROM `locations` WHERE `_id`=? LIMIT 1;";

        Cursor c = null;
        try {
            c = db.rawQuery(query, new String[]{String.valueOf(locationId)});
            if (c.moveToFirst())
                return readWeather(c);

            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Reads every locations row in cursor order. Any exception is logged and stops the reading,
     * and the rows read so far are returned. Callers therefore get an empty list both for an empty
     * table and for a failure on the first row.
     */
    static ArrayList<LocationWeather> getAllWeather(SQLiteDatabase db) {
        Cursor c = null;
        final ArrayList<LocationWeather> result = new ArrayList<>();
        try {
            final String query = "SELECT * FROM `locations`;";
            c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                result.add(readWeather(c));
            }
        } catch (Exception e) {
            AppLog.error("locations", e.getMessage(), e);
        } finally {
            if (c != null) c.close();
        }

        return result;
    }
}
