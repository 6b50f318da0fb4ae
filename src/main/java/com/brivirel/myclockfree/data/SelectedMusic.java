/*
 * Wraps a selected_music row holding a media id and a sort position, and writes it back with
 * replace, which returns the row id or -1 on failure.
 */
package com.brivirel.myclockfree.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.myclockfree.ClockApplication;

public class SelectedMusic {

	/**
	 * Fixed once read; only sort can change before save() writes the row.
	 */
	private final int mediaId;
	private int sort;
	
	public SelectedMusic(Cursor c) {
		mediaId = c.getInt(c.getColumnIndex("media_id"));
		sort = c.getInt(c.getColumnIndex("sort"));
	}

	public long save() {
		ContentValues values = new ContentValues();
		values.put("media_id", mediaId);
		values.put("sort", sort);
        
        return ClockApplication.getInstance().getDataStore().getWritableDatabase().replace("selected_music", null, values);		
	}
	
	public void setSort(int value) {
		this.sort = value;
	}
	
	public int getSort() {
		return this.sort;
	}
}
