/*
 * Records show events in table t2 and answers how many shows a spot had after a given time;
 * clearOutdated trims rows older than eight days on the background executor. countShows and
 * insertShow use the caller's open database, while clearOutdated opens and releases its own.
 */
package com.brivirel.am3.storage;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import bolts.Task;

import com.brivirel.am3.engine.AppContext;
import com.brivirel.am3.model.MediaAsset;
import com.brivirel.am3.queue.QueuedTask;
import com.brivirel.am3.queue.TaskQueue;
import com.brivirel.am3.util.Logger2;
import com.brivirel.am3.util.TaskQueueHolder;

/**
 * SHOW EVENT STORE CLASS
 */
public class ShowStore {

    /**
     * Counts rows whose c0 matches id, c4 matches spotName and c1 timestamp is strictly after
     * fromTimestamp, holding a task-queue ticket during the count.
     */
    public static int countShows(SQLiteDatabase db, String id, String spotName, long fromTimestamp) {
        TaskQueue.Ticket ticket = TaskQueueHolder.queue.acquire();
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "t2", "c0=? AND c4=? AND c1>?", new String[]{
                    id, spotName, String.valueOf(fromTimestamp)
            });
        } finally {
            ticket.release();
        }
    }

    // Deletes shows older than eight days on the task executor
    public static void clearOutdated() {
        Task.call(new QueuedTask<Object>() {
            @Override
            public Object doWork() {
                long start = System.currentTimeMillis();
                SQLiteDatabase db = DatabaseManager.getInstance().open();
                try {
                    db.delete("t2", "c1<?", new String[]{
                            String.valueOf(System.currentTimeMillis() - 691200000L)
                    });
                } finally {
                    DatabaseManager.getInstance().release();
                }
                Logger2.debug("outdated shows are cleared [%dms]", System.currentTimeMillis() - start);
                return null;
            }
        }, AppContext.getBackgroundExecutor());
    }

    public static void insertShow(SQLiteDatabase db, MediaAsset asset) {
        // Columns follow the t2 schema: c0 name, c1 timestamp, c2 width, c3 height, c4 label.
        ContentValues values = new ContentValues();
        values.put("c0", asset.getName());
        values.put("c1", asset.getTimestamp());
        values.put("c2", asset.getWidth());
        values.put("c3", asset.getHeight());
        values.put("c4", asset.getLabel());
        db.insert("t2", null, values);
    }
}
