/*
 * In-memory content provider that the tests register under the "media" authority as the device's
 * audio library. Rows live in one list per provider instance; insert gives them ids from 101 up in
 * insertion order. query returns only rows marked as music, with columns in projection order, and
 * ignores selection, arguments and sort order. Delete and update change nothing.
 */
package com.brivirel.myclockfree.timers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The host's music library: rows inserted through the ContentResolver, read back as MediaStore answers. */
public class FakeMediaStore extends ContentProvider {
    /**
     * The row at index i has id i + 101.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts a music track into the library (set up under "media"); returns its id. */
    public static int addTrack(Context context, String artist, String title) {
        ContentValues row = new ContentValues();
        row.put("artist", artist);
        row.put("title", title);
        // The file path is built from the title, which the sleep timer tests match against player
        // data sources.
        row.put("_data", "/sdcard/Music/" + title + ".mp3");
        row.put("is_music", 1);
        // parseId reads the id back from the last segment of the URI that insert returns.
        return (int) ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The first row gets 101 and the second 102; rows are never removed, so ids stay unique.
        row.put("_id", rows.size() + 101);
        rows.add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (row.getAsInteger("is_music") == 0) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column that the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
