/*
 * Creates the SQLite database "am3" at schema version 1 with the three tables that the inventory,
 * show and campaign stores use.
 */
package com.brivirel.am3.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivirel.am3.engine.AppContext;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper() {
        super(AppContext.getContext(), "am3", null, 1);
    }

    /**
     * Runs only when the database file is first created; t1 holds inventory rows, t2 show events
     * and t3 campaign state.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t1 (c0 TEXT, c3 INTEGER, c4 INTEGER, c5 INTEGER, c6 INTEGER, c7 TEXT, c8 INTEGER, c9 INTEGER, c10 INTEGER);");
        db.execSQL("CREATE TABLE t2 (c0 TEXT, c1 INTEGER, c2 INTEGER, c3 INTEGER, c4 TEXT);");
        db.execSQL("CREATE TABLE t3 (k1 TEXT, k2 TEXT, k3 TEXT, k4 TEXT, k5 INTEGER, k6 INTEGER, k7 INTEGER, k8 INTEGER, k9 INTEGER, k10 INTEGER, k11 INTEGER, k12 INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
