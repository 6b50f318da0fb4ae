package com.brivirel.weather.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.data.weather.WeatherModel;

/**
 * Shares one open weather database between its users. Every openDatabase is paired with a
 * closeDatabase; the database closes when the last user releases it, so nested users (a DAO
 * called inside WeatherModel's transaction) work on the same instance.
 */
public class DatabaseManager {
	private static DatabaseManager instance;

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int refCount;

	private DatabaseManager(Context context) {
		helper = new SQLiteOpenHelper(context, "weather.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				WeatherModel.createTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null)
			instance = new DatabaseManager(WeatherApp.getAppContext());
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (refCount == 0)
			database = helper.getWritableDatabase();
		refCount++;
		return database;
	}

	public synchronized void closeDatabase() {
		if (--refCount == 0) {
			database.close();
			database = null;
		}
	}

	/**
	 * Compiles sql on the open database.
	 */
	public synchronized SQLiteStatement getStatement(String sql) {
		return database.compileStatement(sql);
	}
}
