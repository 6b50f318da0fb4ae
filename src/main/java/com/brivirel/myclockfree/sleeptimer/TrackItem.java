/*
 * Represents one playlist track: URI, title, artist and position number, plus a checked flag for
 * the UI that is never stored. It can be filled from a playlist row, including its _id, from a
 * MediaStore audio cursor, or from values. asContentValues writes it back and leaves out the id.
 */
package com.brivirel.myclockfree.sleeptimer;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class TrackItem {	
	/**
	 * Holds the _id of the stored row. It stays 0 unless the item was built from a playlist
	 * cursor.
	 */
	private int mTrackId;
	private Uri mUri;
	private String mTrackTitle;
	private String mTrackArtist;
	private int mPositionNumber;
	/**
	 * Selection state only. Neither asContentValues nor the cursor constructor touches it.
	 */
	private boolean mIsChecked;
    
	public TrackItem(){    	
    }
	
	public TrackItem(Uri uri, String trackTitle, String trackArtist, int positionNumber){
		mUri = uri;
		mTrackArtist = trackArtist;
		mTrackTitle = trackTitle;
		mPositionNumber = positionNumber;
	}

	/**
	 * The cursor must sit on a tracks row, and columns are found by name. full_title is not read,
	 * because getFullTitle recomputes it.
	 */
	public TrackItem(Cursor mCursor) {
		mTrackId = mCursor.getInt(mCursor.getColumnIndex(SleepTimerDbOpenHelper.TRACK_ID_COLUMN));
		mUri = Uri.parse(mCursor.getString(mCursor.getColumnIndex(SleepTimerDbOpenHelper.TRACK_URI_COLUMN)));
		mTrackTitle = mCursor.getString(mCursor.getColumnIndex(SleepTimerDbOpenHelper.TRACK_TITLE_COLUMN));
		mTrackArtist = mCursor.getString(mCursor.getColumnIndex(SleepTimerDbOpenHelper.TRACK_ARTIST_COLUMN));
		mPositionNumber = mCursor.getInt(mCursor.getColumnIndex(SleepTimerDbOpenHelper.TRACK_NUMBER_COLUMN));
	}

	/**
	 * No _id is put here, so an insert lets SQLite assign one and an update keeps the existing
	 * one. The stored full title is derived from the artist and title current at the time of the
	 * call.
	 */
	public ContentValues asContentValues() {
		ContentValues values = new ContentValues();
		values.put(SleepTimerDbOpenHelper.TRACK_URI_COLUMN, mUri.toString());
    	values.put(SleepTimerDbOpenHelper.TRACK_FULL_TITLE_COLUMN, getFullTitle());
		values.put(SleepTimerDbOpenHelper.TRACK_TITLE_COLUMN, mTrackTitle);
		values.put(SleepTimerDbOpenHelper.TRACK_ARTIST_COLUMN, mTrackArtist);
		values.put(SleepTimerDbOpenHelper.TRACK_NUMBER_COLUMN, mPositionNumber);

		return values;
	}

	
	public int getTrackId() {
		return mTrackId;
	}

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri uri) {
		this.mUri = uri;
	}

	public String getFullTitle() {
    	// The title is passed as both the song name and the file-name fallback, so with no artist
    	// the result is the title itself.
    	return SleepTimerDbOpenHelper.getFormattedSongTitle(mTrackArtist, mTrackTitle, mTrackTitle);
    }
	
	public String getTitle() {
		return mTrackTitle;
	}
	
	public String getArtist() {
		return mTrackArtist;
	}

	public int getPositionNumber() {
		return mPositionNumber;
	}

	public void setPositionNumber(int mNumber) {
		this.mPositionNumber = mNumber;
	}


	public void setChecked(boolean isChecked) {
		mIsChecked = isChecked;		
	}
	
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public String toString() {
		return "TrackItem [mId=" + mTrackId + ", mPositionNumber=" + mPositionNumber + ", mTrackTitle=" + mTrackTitle + ", mTrackArtist=" + mTrackArtist + "]";
	}

	public TrackItem initFormGloablMusicCursor(Cursor mCursor) {
		this.mTrackTitle = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
		this.mTrackArtist = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
		String uriStr = "file://" + mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
		
		this.mUri = Uri.parse(uriStr);
		
		return this;
	}

	public void toggleCkecked() {
		mIsChecked = !mIsChecked;		
	}

}
