/*
 * Shared helpers for the data-access classes: one returns the application's writable database and
 * one builds SQL placeholder lists.
 */
package com.brivirel.myclockfree.data;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.myclockfree.ClockApplication;

public class BaseDao {
	protected SQLiteDatabase getDatabase() {
		return ClockApplication.getInstance().getDataStore().getWritableDatabase();
	}
	
	/**
	 * Builds len question marks joined by commas for an IN clause. For example, 3 gives ?,?,?,
	 * whose five characters match the 2*3-1 capacity. Zero or a negative len throws a
	 * RuntimeException rather than returning an empty string.
	 */
	protected String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
