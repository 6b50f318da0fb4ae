/*
 * Single entry point for the weather and widget data kept in SQLite. It loads or refreshes
 * LocationWeather through the network loaders, writes each result through saveWeather in one
 * transaction, and reads data back through LocationDao, DayWeatherTable and WidgetConfigDao. Every
 * public method that opens the database closes it again in a finally block. Most of them log
 * exceptions and return null, false or nothing, while loadLocationWeather and saveLocation let
 * exceptions propagate. getInstance creates one shared instance lazily.
 */
package com.brivirel.weather.data.weather;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.brivirel.weather.config.AppLog;
import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.DatabaseManager;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.data.exception.FetchingDataException;
import com.brivirel.weather.support.Base64DecoderException;
import com.brivirel.weather.time.TimeManager;
import com.brivirel.weather.widget.weather.WidgetType;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class WeatherModel {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile WeatherModel instance;
    private volatile long lastAccessTime = 0L;
    private DatabaseManager dbHelper;

    private WeatherModel() {
        dbHelper = DatabaseManager.getInstance();
        // Class.forName with initialize set to true runs these classes' static initializers now,
        // such as LocationDao building its insert SQL; a failure is only logged.
        ClassLoader loader = WeatherModel.class.getClassLoader();
        try {
            Class.forName(DayWeatherTable.class.getName(), true, loader);
            Class.forName(LocationDao.class.getName(), true, loader);
            Class.forName(WidgetConfigDao.class.getName(), true, loader);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
        }
    }

    /**
     * Replaces the location row, then deletes and reinserts its day and hour rows, all inside one
     * transaction. Returns the row id from insertLocation, or 0 if any step throws; in that case
     * setTransactionSuccessful is never reached, so endTransaction rolls the whole batch back. The
     * finally block runs on both paths, so the transaction always ends and the database is closed.
     */
    private long saveWeather(LocationWeather result) {
        final SQLiteDatabase database = dbHelper.openDatabase();
        long locId;

        try {
            database.beginTransaction();
            locId = LocationDao.insertLocation(database, result);
            // The old rows for the location are deleted before the insert, so saving replaces
            // forecasts rather than appending to them.
            DayWeatherTable.deleteByLocation(dbHelper, locId);
            DayWeatherTable.insertDayWeather(database, result.getDayWeathers(), locId);
            HourWeatherTable.deleteByLocation(dbHelper, locId);
            HourWeatherTable.insertHourWeather(database, result.getHourWeathers(), locId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return 0; //invalid id
        } finally {
            lastAccessTime = SystemClock.uptimeMillis();
            database.endTransaction();
            dbHelper.closeDatabase();
        }

        return locId;
    }

    public static WeatherModel getInstance() {
        if (instance == null) {
            synchronized (WeatherModel.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null)
                    instance = new WeatherModel();
            }
        }
        return instance;
    }

    /**
     * Runs the table creation of the four DAOs on the given database, without going through
     * dbHelper.
     */
    public static void createTables(SQLiteDatabase db) {
        LocationDao.createTable(db);
        DayWeatherTable.createTable(db);
        HourWeatherTable.createTable(db);
        WidgetConfigDao.createTable(db);
    }

    /**
     * synchronized, so two calls cannot both miss the lookup and fetch the same location twice. An
     * existing row is merged and updated without any network request; otherwise the feed is
     * fetched and saved, and any declared exception can be thrown while the database is open.
     */
    public synchronized LocationWeather loadLocationWeather(LocationInfo locationInfo) throws FetchingDataException, Base64DecoderException, IOException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final SQLiteDatabase database = dbHelper.openDatabase();
        long locationId = 1L;
        try {
            long foundId = LocationDao.findLocationId(database, locationInfo);
            if (foundId == -1L) {
                WeatherProvider wp = WeatherProvider.getDefault();
                // A WEATHER_LIVE lookup for an info without coordinates reloads the info before
                // fetching.
                if (wp == WeatherProvider.WEATHER_LIVE && !locationInfo.hasCoordinates()) {
                    locationInfo.reload();
                }
                LocationWeather result = LocationWeather.load(locationInfo.getLocale(), wp, locationInfo);
                // Source id 1 makes insertLocation REPLACE the row whose _id is 1 instead of
                // letting SQLite assign a new id.
                result.setSourceId(1L);
                locationId = saveWeather(result);
            } else {
                // When a matching row exists, that row is read, merged into the given info and
                // written back; locationId becomes its id.
                locationId = foundId;
                locationInfo.merge(LocationDao.getLocationInfo(database, locationId));
                LocationDao.updateLocation(dbHelper, locationInfo, locationId);
            }

            // The row is read again so the caller gets the stored values; the result is null when
            // no row has this id, as after saveWeather returned 0.
            return LocationDao.getWeather(database, locationId);
        } finally {
            lastAccessTime = SystemClock.uptimeMillis();
            dbHelper.closeDatabase();
        }
    }

    /**
     * Reads the row, then lets DayWeatherTable fill it according to policy at the current
     * TimeManager time. Any exception is logged and yields null.
     */
    public LocationWeather getFilledWeather(LocationWeather.DataFillPolicy policy, long locationId) {
        final SQLiteDatabase database = dbHelper.openDatabase();
        LocationWeather result;
        try {
            result = LocationDao.getWeather(database, locationId);
            DayWeatherTable.fillByPolicy(database, TimeManager.getTimeSeconds(), result, policy);

            return result;
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return null;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    public LocationWeather getWeather(LocationWeather.DataFillPolicy policy, long locationId) {
        return getFilledWeather(policy, locationId);
    }

    /**
     * Takes the same path as loadLocationWeather, so it may make a network fetch when no stored
     * row matches.
     */
    public LocationWeather saveLocation(LocationInfo locationInfo) throws FetchingDataException, Base64DecoderException, IOException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return loadLocationWeather(locationInfo);
    }

    public boolean refresh(boolean background) {
        return refreshAllWeather(background);
    }

    public void resetCache() {
        clearWeatherData();
    }

    public List<WidgetConfig> getWidgetConfigs(long locationId) {
        final SQLiteDatabase database = dbHelper.openDatabase();
        try {
            return WidgetConfigDao.findByLocationId(database, locationId);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return null;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    public List<WidgetConfig> getWidgetConfigsByType(WidgetType type) {
        final SQLiteDatabase database = dbHelper.openDatabase();
        try {
            return WidgetConfigDao.findByWidgetType(database, type);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return null;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    public void fillWeatherData(LocationWeather result, LocationWeather.DataFillPolicy policy) {
        final SQLiteDatabase database = dbHelper.openDatabase();
        try {
            DayWeatherTable.fillByPolicy(database, TimeManager.getTimeSeconds(), result, policy);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    public void saveWidgetConfig(WidgetConfig config) {
        // The opened handle is not used directly; WidgetConfigDao works through dbHelper, and the
        // open and close calls bracket that work.
        dbHelper.openDatabase();
        try {
            WidgetConfigDao.insert(dbHelper, config);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Hands the ids to WidgetConfigDao.deleteByWidgetIds; errors are only logged.
     */
    public void saveWidgetIds(int[] widgetIds) {
        dbHelper.openDatabase();
        try {
            WidgetConfigDao.deleteByWidgetIds(dbHelper, widgetIds);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Returns WidgetConfigDao.existsForWidget's answer for the id, or false if it throws; the
     * method itself issues no delete.
     */
    public boolean removeWidget(int widgetId) {
        dbHelper.openDatabase();
        try {
            return WidgetConfigDao.existsForWidget(dbHelper, widgetId);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return false;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Refreshes each stored location with the current locale and saves it. Returns true for an
     * empty list, which getAllWeather also returns when reading fails, and for a completed pass.
     * An exception from any refresh stops the loop, leaves the later locations unrefreshed and
     * returns false. A failed saveWeather does not stop the loop, because it returns 0 instead of
     * throwing.
     */
    public boolean refreshAllWeather(boolean background) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            final ArrayList<LocationWeather> results = LocationDao.getAllWeather(database);
            if (results.isEmpty()) return true;
            final AppLocale locale = LocaleDetector.getInstance().getLocale();
            for (LocationWeather weather : results) {
                LocationWeather.refresh(locale, weather);
                saveWeather(weather);
            }
            return true;
        } catch (OutOfMemoryError e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            // After an OutOfMemoryError this logs, requests a garbage collection and reports
            // failure instead of rethrowing.
            System.gc();
            return false;
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return false;
        } finally {
            lastAccessTime = SystemClock.uptimeMillis();
            dbHelper.closeDatabase();
        }
    }

    public WidgetConfig getWidgetConfig(int widgetId) {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            return WidgetConfigDao.findByWidgetId(database, widgetId);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return null;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * The answer comes from WidgetConfigDao.hasTrackedByGps, or is false on any exception.
     */
    public boolean hasWidgetConfigs() {
        dbHelper.openDatabase();
        try {
            return WidgetConfigDao.hasTrackedByGps(dbHelper);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return false;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Returns existsForLocation's answer for locId, or false on error; no delete is issued here.
     */
    public boolean removeWidgetsOfLocation(long locId) {
        dbHelper.openDatabase();
        try {
            return WidgetConfigDao.existsForLocation(dbHelper, locId);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return false;
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Empties the day and hour tables for all locations but keeps locations and widget configs, so
     * stored locations remain without forecasts until the next save. A SQLiteException is printed,
     * not rethrown, and if the first DELETE fails the second does not run.
     */
    public void clearWeatherData() {
        SQLiteDatabase database = dbHelper.openDatabase();
        try {
            database.execSQL("DELETE FROM day_weather;");
            database.execSQL("DELETE FROM hour_weather;");
        } catch (SQLiteException ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Hands the id to WidgetConfigDao.deleteByWidgetId; errors are only logged.
     */
    public void resetWidget(int widgetId) {
        dbHelper.openDatabase();
        try {
            WidgetConfigDao.deleteByWidgetId(dbHelper, widgetId);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * The result comes from WidgetConfigDao.hasClockWidget, or is false on error.
     */
    public boolean resetAllWidgets() {
        dbHelper.openDatabase();
        try {
            return WidgetConfigDao.hasClockWidget(dbHelper);
        } catch (Exception e) {
            AppLog.error("ModelWeather", e.getMessage(), e);
            return false;
        } finally {
            dbHelper.closeDatabase();
        }
    }
}
