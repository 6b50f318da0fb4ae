/*
 * Reads the id and title columns of a row into a fixed pair; only the id is exposed.
 */
package com.brivirel.myclockfree.data;

import android.database.Cursor;

public class MusicTrack {

    private final long id;
    private final String title;

    public MusicTrack(Cursor c) {
        this.id = c.getLong(c.getColumnIndex("_id"));
        this.title = c.getString(c.getColumnIndex("title"));
    }

    public long getId() {
        return id;
    }
}
