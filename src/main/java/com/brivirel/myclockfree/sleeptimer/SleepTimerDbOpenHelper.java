/*
 * Keeps the sleep timer playlist in one SQLite table of tracks, keyed by _id and holding a URI,
 * titles, artist and a position number used for ordering. Most methods open the database through
 * the helper, run one query or change, and close it again. getPlaylistCursor instead returns an
 * open cursor. Most methods also disable locking and set read_uncommitted before they work. Static
 * helpers build display titles from media metadata, and TrackItem.asContentValues uses them to
 * fill the full-title column.
 */
package com.brivirel.myclockfree.sleeptimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.brivirel.myclockfree.utils.ALog;
import com.brivirel.myclockfree.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Database for storing sleep timer playlist and functions over
 *
 */
public class SleepTimerDbOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = SleepTimerDbOpenHelper.class.getSimpleName();
	//Db constants
	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_NAME = "sleep_timer_songs";
	
	//Table1 with songs
	public static final String TRACKS_TABLE = "tracks";
	
	public static final String TRACK_ID_COLUMN = "_id";
	public static final String TRACK_URI_COLUMN = "track_uri";
	public static final String TRACK_TITLE_COLUMN = "title_column";
	public static final String TRACK_ARTIST_COLUMN = "track_artist";
	public static final String TRACK_NUMBER_COLUMN = "number";
	public static final String TRACK_FULL_TITLE_COLUMN = "full_title";
	
	public SleepTimerDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * No migration is done: any version change drops the tracks table and recreates it empty, so
	 * the saved playlist is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TRACKS_TABLE);
		createTables(db);
	}

	/**
	 * Builds the table tracks(_id INTEGER PRIMARY KEY, track_uri, full_title, title_column,
	 * track_artist TEXT, number INTEGER). Because _id is INTEGER PRIMARY KEY, SQLite assigns it
	 * when an insert omits it. Readers find columns by name, so the column order here does not
	 * matter.
	 */
	private void createTables(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ");
		sql.append(TRACKS_TABLE);
		sql.append(" (");
		sql.append(TRACK_ID_COLUMN);
		sql.append(" INTEGER PRIMARY KEY,");
		sql.append(TRACK_URI_COLUMN);
		sql.append(" TEXT,");
		sql.append(TRACK_FULL_TITLE_COLUMN);
		sql.append(" TEXT,");
		sql.append(TRACK_TITLE_COLUMN);
		sql.append(" TEXT,");
		sql.append(TRACK_ARTIST_COLUMN);
		sql.append(" TEXT,");
		sql.append(TRACK_NUMBER_COLUMN);
		sql.append(" INTEGER)");
		Log.d(TAG, "SQL: " + sql.toString());
		db.execSQL(sql.toString());
	}

	/**
	 * Adds track to sleep timer playlist unless it is already there
	 * 
	 * @param trackItem
	 */
	public void addTrack(final TrackItem trackItem) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(false);
		db.execSQL("PRAGMA read_uncommitted = true;");

		// Duplicates are detected by exact URI string. sqlEscapeString quotes the URI, so a quote
		// inside a path cannot break the clause.
		String selection = TRACK_URI_COLUMN + " = " + DatabaseUtils.sqlEscapeString( trackItem.getUri().toString());
		Cursor cursor = db.query(TRACKS_TABLE, null, selection, null, null, null, null);
		// A null cursor is treated as no match, so the track is still inserted.
		if(cursor == null || (cursor.moveToFirst() == false)){		
			db.insert(TRACKS_TABLE, null, trackItem.asContentValues());
		}
		if(cursor != null) cursor.close();
		
        db.close();
	}

	/**
	 * Matches the row by _id, so the item must carry a real row id, such as one built from
	 * TrackItem(Cursor). Every column from asContentValues is rewritten, including a recomputed
	 * full title. The finally block closes the database even if update throws.
	 */
	public void updateTarckItem(TrackItem trackItem){		
		SQLiteDatabase writableDb = getWritableDatabase();
		try{			
			String where = TRACK_ID_COLUMN + "= ?";
			String whereArgs[] = {trackItem.getTrackId() + ""};		
			ContentValues values = trackItem.asContentValues();
			int updated = writableDb.update(TRACKS_TABLE, values, where,  whereArgs);
			
			ALog.d(TAG, "update(): updated = "  + updated + ", item = " + trackItem);			
		}finally{
			writableDb.close();
		}
	}
	
	/**
	 * Any exception is logged and gives 0, so a result of 0 can mean an empty table or an error.
	 */
	public int getPlaylistTrackCount(){
		int ans = 0;
        try {
			SQLiteDatabase db = getReadableDatabase();
			db.setLockingEnabled(false);
			db.execSQL("PRAGMA read_uncommitted = true;");
			Cursor cursor = db.rawQuery("select count(*) from " + TRACKS_TABLE, null);

			if (cursor.moveToFirst()) 
				ans = cursor.getInt(0);
			cursor.close();
			
			db.close();
		} catch (Exception e) {
			ALog.e(TAG, e);
		}
		
		return ans;
	}

	/**
	 * Returns the highest position number in the table. Any exception is logged and gives 0.
	 */
	public int getLastTrackNumber(){
		int ans = 0;
        try {
			SQLiteDatabase db = getReadableDatabase();
			db.setLockingEnabled(false);
			db.execSQL("PRAGMA read_uncommitted = true;");
			Cursor cursor = db.rawQuery("select max(" + TRACK_NUMBER_COLUMN + ") from " + TRACKS_TABLE, null);

			if (cursor.moveToFirst()) 
				ans = cursor.getInt(0);
			cursor.close();
			
			db.close();
		} catch (Exception e) {
			ALog.e(TAG, e);
		}
		
		return ans;
	}
	
	/**
	 * Query for database cursor with items representing tracks list saved by user
	 * @return cursor sorted by TRACK_NUMBER_COLUMN, or null on database error
	 */
	public Cursor getPlaylistCursor(){
		// Sorting by position gives playlist order, and SQL leaves the order of rows with equal
		// positions undefined.
		String sortBy = TRACK_NUMBER_COLUMN;
		Cursor cursor = null;
		try {
			// The database stays open because the returned cursor reads from it, and the caller
			// must close the cursor.
			SQLiteDatabase db = getReadableDatabase();			
			db.setLockingEnabled(false);
			db.execSQL("PRAGMA read_uncommitted = true;");
			cursor = db.query(TRACKS_TABLE, null, null, null, null, null, sortBy);
		} catch (Exception e) {
			Log.d("SleepTimer", "Database error");
		}
		
		return cursor;
	}
	
	/**
	 * Query for list of TrackItem's listed by user
	 * @return
	 */
	public List<TrackItem> getPlaylistList(){
		List<TrackItem> trackItemList = new ArrayList<TrackItem>();
		// Every row becomes a TrackItem carrying its _id, so these items can be passed to
		// updateTarckItem or removeTrackFromPlaylist. A null cursor gives an empty list.
		Cursor c = getPlaylistCursor();
		if(c!=null){
			if(c.moveToFirst()){
				do{
					trackItemList.add(new TrackItem(c));
				}while(c.moveToNext());
			}
			c.close();
		}
		
		return trackItemList;
	}
	
	public static CharSequence getFormattedSongTitle(Context mContext, Uri songFileUri) {
    	MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    	mediaMetadataRetriever.setDataSource(mContext, songFileUri);
    	String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    	String songName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    	try { mediaMetadataRetriever.release(); } catch (Exception e) { ALog.e(TAG, e); }
    	
    	// The fallback name is the last path segment up to its first dot. For example, ".../Night
    	// Song.mp3" gives "Night Song" and "a.b.mp3" gives "a".
    	String fileName = songFileUri.getLastPathSegment().split("\\.")[0];
    	
    	return getFormattedSongTitle(artist, songName, fileName);
    }
	
    /**
     * If the artist counts as empty, the result is the song name, or fileName when Utils.isEmpty
     * says the song name is empty; otherwise it is "artist - song". For example, ("Band","Tune",f)
     * gives "Band - Tune" and (null,"Tune",f) gives "Tune".
     */
    public static String getFormattedSongTitle(String artist, String songName, String fileName) {
    	String formattedTitle = fileName;
    	if(isArtistEmpty(artist)){
    		formattedTitle = Utils.isEmpty(songName) ? fileName: songName;
    	}else{
    		formattedTitle = artist + " - " + songName;
    	}
    	
		return formattedTitle;
	}
	
    public static boolean isArtistEmpty(String artist){
    	// The match is case-sensitive and on a substring, so "<unknown>" and "   " count as empty
    	// but "Unknown" does not.
    	boolean res = (artist== null) || (artist.trim().length() < 1) || (artist.contains("unknown"));
		return res;
    }
	/**
	 * Removes element from sleep timer playlist
	 * 
	 * @param trackItem
	 * @return number of removed rows
	 */
	public int removeTrackFromPlaylist(final TrackItem trackItem) {
		// The int id goes straight into the clause. The return value is the number of rows
		// deleted, 0 if the id is absent.
		String whereClause = TRACK_ID_COLUMN + "=" + trackItem.getTrackId();
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(false);
		db.execSQL("PRAGMA read_uncommitted = true;");
		int status = db.delete(TRACKS_TABLE, whereClause, null);
		db.close();
		return status;
	}

	
	/**
	 * 
	 * @return playlist track list sorted by TRACK_NUMBER_COLUMN
	 */
	public List<String> getPlaylist(){
		ArrayList<String> userPlaylist = new ArrayList<String>();
	    try {
			SQLiteDatabase db = getReadableDatabase();			
			db.setLockingEnabled(false);
			db.execSQL("PRAGMA read_uncommitted = true;");
			
			String projections [] = {TRACK_ID_COLUMN, TRACK_URI_COLUMN, TRACK_NUMBER_COLUMN};
			// Only the URI strings are read, in position order. The projected _id and number
			// columns are left unused.
			Cursor cursor = db.query(TRACKS_TABLE, projections, null, null, null, null, TRACK_NUMBER_COLUMN);
			
			// The first row is read before the loop, and then each later row, so every row is
			// visited once.
			if(cursor.moveToFirst()){
				userPlaylist.add(cursor.getString(cursor.getColumnIndex(TRACK_URI_COLUMN)));
				while(cursor.moveToNext()){
					userPlaylist.add(cursor.getString(cursor.getColumnIndex(TRACK_URI_COLUMN)));
				}
			}
			cursor.close();		
			db.close();
		} catch (Exception e) {
			// If an exception occurs mid-read, the URIs gathered so far are still returned, so the
			// list may be partial or empty.
			ALog.d(TAG, "getPlaylist(): " + e);
		}
	
	return userPlaylist;
}
}
