/*
 * Reads and writes inventory rows in table t1, matched by id in c0 and name in c7. Single-row
 * reads go through a 20-entry cache of copies keyed by name then id, and every update method
 * writes only its own subset of columns and evicts the cached row first. Methods taking a
 * SQLiteDatabase rely on the caller's DatabaseManager reference, while getInventory opens and
 * releases its own, and getInventoryLocked also holds a task-queue ticket.
 */
package com.brivirel.am3.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.model.MessageEvent;
import com.brivirel.am3.queue.TaskQueue;
import com.brivirel.am3.util.TaskQueueHolder;

/**
 * INVENTORY STORE CLASS
 */
public class InventoryStore {

    /**
     * Up to 20 inventory rows; the copier keeps cached objects apart from those handed to callers.
     */
    private static ModelCache<MessageEvent> cache = new ModelCache<>(20, new InventoryCopier());

    private static ContentValues toValues(MessageEvent inventory) {
        ContentValues values = new ContentValues();
        values.put("c0", inventory.getId());
        values.put("c3", inventory.getPriority());
        values.put("c4", inventory.getClickCount());
        values.put("c5", inventory.getWeight());
        values.put("c6", inventory.getTimestamp());
        values.put("c7", inventory.getTitle());
        values.put("c8", inventory.getDisplayCount());
        values.put("c9", inventory.getImpressionCount());
        values.put("c10", inventory.getState());
        return values;
    }

    public static MessageEvent fromCursor(Cursor cursor) {
        MessageEvent inventory = new MessageEvent();
        inventory.setId(cursor.getString(cursor.getColumnIndex("c0")));
        inventory.setPriority(cursor.getInt(cursor.getColumnIndex("c3")));
        inventory.setClickCount(cursor.getInt(cursor.getColumnIndex("c4")));
        inventory.setWeight(cursor.getInt(cursor.getColumnIndex("c5")));
        inventory.setTimestamp(cursor.getLong(cursor.getColumnIndex("c6")));
        inventory.setTitle(cursor.getString(cursor.getColumnIndex("c7")));
        inventory.setDisplayCount(cursor.getInt(cursor.getColumnIndex("c8")));
        inventory.setImpressionCount(cursor.getInt(cursor.getColumnIndex("c9")));
        inventory.setState(cursor.getInt(cursor.getColumnIndex("c10")));
        return inventory;
    }

    public static MessageEvent queryInventory(SQLiteDatabase db, String id, String name) {
        // Cache keys are name then id, the reverse of the query order, and every put and remove
        // here uses the same order.
        MessageEvent inventory = cache.get(name, id);
        if (inventory != null) {
            return inventory;
        }
        Cursor cursor = db.query("t1", null,
                "c0=? AND c7=?", new String[]{
                        id, name
                }, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        // Only the first row matching id and name is used.
        cursor.moveToNext();
        inventory = fromCursor(cursor);
        cursor.close();
        cache.put(name, id, inventory);
        return inventory;
    }

    public static MessageEvent getInventory(String id, String name) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        try {
            return queryInventory(db, id, name);
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public static void insertInventory(SQLiteDatabase db, MessageEvent inventory) {
        db.insert("t1", null, toValues(inventory));
        // getTitle fills c7, which is the name part of the key.
        cache.put(inventory.getTitle(), inventory.getId(), inventory);
    }

    public static void updateInventory(SQLiteDatabase db, String id, String name, ContentValues values) {
        // Leaves the cache untouched, so direct callers must evict the row themselves.
        db.update("t1", values, "c0=? AND c7=?", new String[]{id, name});
    }

    /**
     * Serializes the read with other queued storage work by holding a ticket until the read
     * returns.
     */
    public static MessageEvent getInventoryLocked(String id, String name) {
        TaskQueue.Ticket ticket = TaskQueueHolder.queue.acquire();
        try {
            return getInventory(id, name);
        } finally {
            ticket.release();
        }
    }

    /**
     * Writes priority and display count only.
     */
    public static void updateImpressions(SQLiteDatabase db, MessageEvent inventory) {
        ContentValues values = new ContentValues();
        values.put("c3", inventory.getPriority());
        values.put("c8", inventory.getDisplayCount());

        cache.remove(inventory.getTitle(), inventory.getId());

        updateInventory(db, inventory.getId(), inventory.getTitle(), values);
    }

    /**
     * Writes click count, impression count, weight and timestamp.
     */
    public static void updateLimits(SQLiteDatabase db, MessageEvent inventory) {
        ContentValues values = new ContentValues();
        values.put("c4", inventory.getClickCount());
        values.put("c9", inventory.getImpressionCount());
        values.put("c5", inventory.getWeight());
        values.put("c6", inventory.getTimestamp());

        cache.remove(inventory.getTitle(), inventory.getId());

        updateInventory(db, inventory.getId(), inventory.getTitle(), values);
    }

    /**
     * Writes state, impression count, priority and display count.
     */
    public static void updateCounters(SQLiteDatabase db, MessageEvent inventory) {
        ContentValues values = new ContentValues();
        values.put("c10", inventory.getState());
        values.put("c9", inventory.getImpressionCount());

        values.put("c3", inventory.getPriority());
        values.put("c8", inventory.getDisplayCount());

        cache.remove(inventory.getTitle(), inventory.getId());

        updateInventory(db, inventory.getId(), inventory.getTitle(), values);
    }

    /**
     * Writes state, display count, click count and impression count.
     */
    public static void updateState(SQLiteDatabase db, MessageEvent inventory) {
        ContentValues values = new ContentValues();
        values.put("c10", inventory.getState());
        values.put("c8", inventory.getDisplayCount());
        values.put("c4", inventory.getClickCount());
        values.put("c9", inventory.getImpressionCount());

        cache.remove(inventory.getTitle(), inventory.getId());

        updateInventory(db, inventory.getId(), inventory.getTitle(), values);
    }

    public static class InventoryCopier implements ModelCache.Copier<MessageEvent> {

        @Override
        public MessageEvent copy(MessageEvent src) {
            return new MessageEvent(src);
        }
    }
}
