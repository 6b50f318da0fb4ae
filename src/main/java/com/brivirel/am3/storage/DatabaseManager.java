/*
 * Shares one SQLite database across the app by reference counting. Each open must be paired with a
 * release; when the count reaches zero a close is posted to the main looper ten seconds later, and
 * an open inside that window cancels it and reuses the connection.
 */
package com.brivirel.am3.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

public class DatabaseManager {

    private static class InstanceHolder {

        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    /**
     * Number of open calls not yet released; guarded by this object's monitor.
     */
    private int refCount;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private Handler handler;
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            synchronized (DatabaseManager.this) {
                // A user that opened after this close was posted keeps the database open.
                if (refCount == 0) {
                    closeDatabase();
                }
            }
        }
    };

    private DatabaseManager() {
        this.helper = new DatabaseHelper();
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Closes the database 10 seconds after the last user released it
    private void scheduleClose() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Clearing first leaves at most one pending close, timed from the most recent release.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(closeTask, 10000L);
    }

    private void cancelClose() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public synchronized SQLiteDatabase open() {
        // The first user after a release either opens a new connection or, when one is still held,
        // cancels the pending close.
        if (refCount == 0) {
            if (database == null) {
                database = helper.getWritableDatabase();
            } else {
                cancelClose();
            }
        }
        refCount++;
        return database;
    }

    public synchronized void release() {
        refCount--;
        // Extra releases are clamped so the count never goes negative.
        if (refCount < 0) {
            refCount = 0;
        }
        if (refCount == 0) {
            scheduleClose();
        }
    }
}
