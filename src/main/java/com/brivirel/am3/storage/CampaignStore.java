/*
 * Reads and writes per-campaign state rows in table t3, keyed by an id in k1 and a name in k2.
 * Single-row reads go through an LRU cache of copies, and every column update first evicts the
 * cached row so the next queryCampaign reloads it from the database. Methods that take a
 * SQLiteDatabase expect the caller to hold an open DatabaseManager reference; the others open and
 * release one themselves, and getCounter also runs under a task-queue ticket.
 */
package com.brivirel.am3.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.am3.model.CampaignState;
import com.brivirel.am3.model.CampaignType;
import com.brivirel.am3.queue.TaskQueue;
import com.brivirel.am3.util.TaskQueueHolder;

/**
 * Campaign storage class
 */
public class CampaignStore {

    /**
     * Holds up to 50 campaign rows keyed by id and name; the copier makes each get and put work on
     * a separate CampaignState, so edits by callers never reach the cached entry.
     */
    private static ModelCache<CampaignState> cache = new ModelCache<>(50, new CampaignCopier());

    /**
     * With a positive groupIndex this sums column k7, which toValues fills with clicks, over rows
     * with that k8 index; otherwise it sums k6, the impressions, over every row of the id and
     * type.
     */
    public static int sumCampaignCount(String id, CampaignType type, int groupIndex) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        try {
            Cursor cursor;
            if (groupIndex > 0) {
                cursor = db.query("t3",
                        new String[]{"sum(k7)"}, "k1=? AND k3=? AND k8=?", new String[]{
                                id,
                                type.getValue(),
                                String.valueOf(groupIndex)
                        }, null, null, null);
            } else {
                cursor = db.query("t3",
                        new String[]{"sum(k6)"}, "k1=? AND k3=?", new String[]{
                                id,
                                type.getValue()
                        }, null, null, null);
            }
            if (cursor == null) {
                return 0;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return 0;
            }
            cursor.moveToNext();
            // A sum over no matching rows still returns one row, holding NULL, which is reported
            // as 0.
            if (cursor.isNull(0)) {
                cursor.close();
                return 0;
            }
            int value = cursor.getInt(0);
            cursor.close();
            return value;
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Column order here must match fromCursor and the t3 schema: k1 id, k2 name, k3 type value, up
     * to k12 position.
     */
    private static ContentValues toValues(CampaignState state) {
        ContentValues values = new ContentValues();
        values.put("k1", state.getId());
        values.put("k2", state.getName());
        values.put("k3", state.getType().getValue());
        values.put("k4", state.getUrl());
        values.put("k5", state.getLastShown());
        values.put("k6", state.getImpressions());
        values.put("k7", state.getClicks());
        values.put("k8", state.getIndex());
        values.put("k9", state.getTimestamp());
        values.put("k10", state.getMaxShows());
        values.put("k11", state.getMaxClicks());
        values.put("k12", state.getPosition());
        return values;
    }

    private static CampaignState fromCursor(Cursor cursor) {
        CampaignState state = new CampaignState();
        state.setId(cursor.getString(cursor.getColumnIndex("k1")));
        state.setName(cursor.getString(cursor.getColumnIndex("k2")));
        state.setType(CampaignType.fromValue(cursor.getString(cursor.getColumnIndex("k3"))));
        state.setUrl(cursor.getString(cursor.getColumnIndex("k4")));
        state.setLastShown(cursor.getLong(cursor.getColumnIndex("k5")));
        state.setImpressions(cursor.getInt(cursor.getColumnIndex("k6")));
        state.setClicks(cursor.getInt(cursor.getColumnIndex("k7")));
        state.setIndex(cursor.getInt(cursor.getColumnIndex("k8")));
        state.setTimestamp(cursor.getLong(cursor.getColumnIndex("k9")));
        state.setMaxShows(cursor.getInt(cursor.getColumnIndex("k10")));
        state.setMaxClicks(cursor.getInt(cursor.getColumnIndex("k11")));
        state.setPosition(cursor.getInt(cursor.getColumnIndex("k12")));
        return state;
    }

    public static CampaignState queryCampaign(SQLiteDatabase db, String id, String name) {
        // A cache hit skips the query; on a miss only the first row found for name and id is used,
        // and it is then cached.
        CampaignState state = cache.get(id, name);
        if (state != null) {
            return state;
        }
        Cursor cursor = db.query("t3", null, "k2=? AND k1=?", new String[]{name, id}, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToNext();
        state = fromCursor(cursor);
        cursor.close();
        cache.put(id, name, state);
        return state;
    }

    public static CampaignState getCampaign(String id, String name) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        try {
            return queryCampaign(db, id, name);
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public static void insertCampaign(SQLiteDatabase db, CampaignState state) {
        // The new row is cached at once, so a following queryCampaign for the same id and name
        // needs no query.
        db.insert("t3", null, toValues(state));
        cache.put(state.getId(), state.getName(), state);
    }

    /**
     * Leaves the cache untouched, so callers that change columns directly must evict the cached
     * row themselves, as updateState and updateLimits do.
     */
    public static void updateCampaign(SQLiteDatabase db, String id, String name, ContentValues values) {
        db.update("t3", values, "k2=? AND k1=?", new String[]{name, id});
    }

    /**
     * Returns the newest k9 timestamp among rows whose k4 column, written from getUrl, equals
     * spotKey; 0 when nothing matches.
     */
    public static long getLastShownTime(String configId, String spotKey) {
        SQLiteDatabase db = DatabaseManager.getInstance().open();
        try {
            Cursor cursor = db.query("t3", new String[]{"max(k9)"},
                    "k1=? AND k4=?", new String[]{configId, spotKey}, null, null, null);
            if (cursor == null) {
                return 0L;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return 0L;
            }
            cursor.moveToNext();
            if (cursor.isNull(0)) {
                cursor.close();
                return 0L;
            }
            long timestamp = cursor.getLong(0);
            cursor.close();
            return timestamp;
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Writes only k9, k12, k10 and k11; the eviction before the update keeps the cache from
     * serving the old values.
     */
    public static void updateState(SQLiteDatabase db, CampaignState state) {
        ContentValues values = new ContentValues();
        values.put("k9", state.getTimestamp());
        values.put("k12", state.getPosition());
        values.put("k10", state.getMaxShows());
        values.put("k11", state.getMaxClicks());

        cache.remove(state.getId(), state.getName());

        updateCampaign(db, state.getId(), state.getName(), values);
    }

    /**
     * Returns k10, the max-shows value, from the cache when present, otherwise from the row, and 0
     * when there is no row or the value is NULL.
     */
    public static int getCounter(String id, String name) {
        TaskQueue.Ticket ticket = TaskQueueHolder.queue.acquire();
        try {
            CampaignState cached = cache.get(id, name);
            if (cached != null) {
                return cached.getMaxShows();
            }
            SQLiteDatabase db = DatabaseManager.getInstance().open();
            try {
                Cursor cursor = db.query("t3", new String[]{"k10"}, "k2=? AND k1=?",
                        new String[]{name, id},
                        null, null, null);
                if (cursor == null) {
                    return 0;
                }
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return 0;
                }
                cursor.moveToNext();
                if (cursor.isNull(0)) {
                    cursor.close();
                    return 0;
                }
                int counter = cursor.getInt(0);
                cursor.close();
                return counter;
            } finally {
                DatabaseManager.getInstance().release();
            }
        } finally {
            ticket.release();
        }
    }

    /**
     * Writes only last-shown time, index, impressions and clicks, and evicts the cached row first.
     */
    public static void updateLimits(SQLiteDatabase db, CampaignState state) {
        ContentValues values = new ContentValues();
        values.put("k5", state.getLastShown());
        values.put("k8", state.getIndex());
        values.put("k6", state.getImpressions());
        values.put("k7", state.getClicks());

        cache.remove(state.getId(), state.getName());

        updateCampaign(db, state.getId(), state.getName(), values);
    }

    /**
     * Gives ModelCache its copy step through CampaignState's copy constructor.
     */
    public static class CampaignCopier implements ModelCache.Copier<CampaignState> {

        @Override
        public CampaignState copy(CampaignState src) {
            return new CampaignState(src);
        }
    }
}
