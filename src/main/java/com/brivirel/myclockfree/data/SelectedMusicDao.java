/*
 * Stores the user's chosen device songs in selected_music as a media id plus a sort position, and
 * turns them back into catalogue entries. New picks are appended after the current highest sort
 * value, two entries can trade positions, and reads come back in sort order or shuffled. The read
 * methods return an empty list without touching the database when the app lacks
 * WRITE_EXTERNAL_STORAGE permission. Songs are resolved through RingtoneCatalog.getMusicById, so
 * results depend on the device music it has loaded.
 */
package com.brivirel.myclockfree.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.myclockfree.ClockApplication;

import java.util.ArrayList;

public class SelectedMusicDao extends BaseDao {
	/**
	 * replace inserts the row, or first removes any row it clashes with on a unique key, so saving
	 * an existing media id can update its sort rather than fail.
	 */
	private void saveSelectedMusic(int id, int order) {
		ContentValues cv = new ContentValues();
		SQLiteDatabase sdb = getDatabase();
		cv.put("media_id", id);
		cv.put("sort", order);
		sdb.replace("selected_music", null, cv);
	}

	/**
	 * Nothing changes unless both media ids are selected; the two sort values are exchanged and
	 * each row is saved through SelectedMusic.save.
	 */
	public void swapSortOrder(int id1, int id2) {
		SelectedMusic mid1 = getSelectedMusic(id1);
		SelectedMusic mid2 = getSelectedMusic(id2);
		if (mid1 != null && mid2 != null) {
			int t = mid1.getSort();
			mid1.setSort(mid2.getSort());
			mid2.setSort(t);

			mid1.save();
			mid2.save();
		}
	}

	/**
	 * New entries get sort values above the current maximum, rising by one in list order.
	 */
	public void appendSelected(ArrayList<Integer> ids) {
		int msort;
		msort = getMaxSort();

		// Example: with a current maximum of 4 and ids [10, 11], the rows get sort 5 and 6.
		for (int i = 0; i < ids.size(); i++) {
			saveSelectedMusic(ids.get(i), msort + 1 + i);
		}
	}

	/**
	 * An empty table gives a NULL maximum, which getInt reads as 0, so the first appended song
	 * gets sort 1.
	 */
	public int getMaxSort() {
		int msort = 0;
		SQLiteDatabase db = getDatabase();
		Cursor c = db.query("selected_music", new String[] { "MAX(sort) AS mxs" },
				null, null, null, null, null);
		if (c.moveToFirst()) {
			msort = c.getInt(c.getColumnIndex("mxs"));
		}
		c.close();
		return msort;
	}

	/**
	 * Removes the row for that media id; an id that is not selected changes nothing.
	 */
	public void removeSelectedMusic(int id) {
		SQLiteDatabase sdb = getDatabase();
		sdb.delete("selected_music", "media_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Returns the row for that media id, or null if it is not selected.
	 */
	public SelectedMusic getSelectedMusic(int id) {
		SelectedMusic m = null;
		Cursor cursor = getDatabase()
				.query("selected_music", null, "media_id=?",
						new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			m = new SelectedMusic(cursor);
		}
		cursor.close();

		return m;
	}

	/**
	 * Media ids in ascending sort order.
	 */
	public ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> list = null;
		if (!ClockApplication.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			list = new ArrayList<Integer>();
		} else {
			Cursor cursor = getDatabase().query("selected_music", null, null,
					null, null, null, "sort ASC");
			list = new ArrayList<Integer>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getInt(cursor.getColumnIndex("media_id")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	public ArrayList<RingtoneInfo> getSelectedSongs() {
		ArrayList<RingtoneInfo> list = null;
		if (!ClockApplication.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			list = new ArrayList<RingtoneInfo>();
		} else {
			Cursor cursor = getDatabase().query("selected_music", null, null,
					null, null, null, "`sort` ASC");
			list = new ArrayList<RingtoneInfo>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					// getMusicById turns a media id that is no longer among the loaded songs into
					// preset 1, so such entries appear as that preset rather than being skipped.
					RingtoneInfo m = RingtoneCatalog.getMusicById(cursor.getInt(cursor
							.getColumnIndex("media_id")));
					if(m != null) {
						list.add(m);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	public ArrayList<RingtoneInfo> getRandomSelectedSongs() {
		ArrayList<RingtoneInfo> list = null;
		if (!ClockApplication.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			list = new ArrayList<RingtoneInfo>();
		} else {
			// RANDOM() gives a new order on each call; missing songs resolve as in
			// getSelectedSongs.
			Cursor cursor = getDatabase().query("selected_music", null, null,
					null, null, null, "RANDOM()");
			list = new ArrayList<RingtoneInfo>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					RingtoneInfo m = RingtoneCatalog.getMusicById(cursor.getInt(cursor
							.getColumnIndex("media_id")));
					if(m != null) {
						list.add(m);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
}
