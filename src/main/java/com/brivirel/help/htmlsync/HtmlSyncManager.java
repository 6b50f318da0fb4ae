/*
 * Collects URL targets and syncs them on an HTMLUpdater thread, guarded by an AtomicBoolean shared
 * with the caller. update() starts a thread only when it can flip that lock from false to true.
 * The updater clears the lock when it finishes, so calls made during a running sync are dropped
 * rather than queued. Targets registered through addUrl() are handed to the thread as this same
 * list.
 */
package com.brivirel.help.htmlsync;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class HtmlSyncManager {
	static final String TAG = HtmlSyncManager.class.getSimpleName();
	/**
	 * Static, so setDebug() toggles logging for every manager and updater at once.
	 */
	static boolean DEBUG = false;
	private static final String FILE_RAW_SUFFIX = ".raw" ;
	
	private static final Pattern PATTERN_IMAGE = Pattern.compile (
			"<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	
	private AtomicBoolean mLock ;
	private String mTempFolder;
	private SharedPreferences mPrefs;
	private boolean mAddTstampSuffix;
	
	
	LinkedList<UpdateTarget> mUpdateTargets = new LinkedList<HtmlSyncManager.UpdateTarget>() ;
	
	public HtmlSyncManager(AtomicBoolean lock,
			String tempFolder,
			boolean addTstampSuffix,
			SharedPreferences prefs){
		this.mLock = lock;
		this.mTempFolder = tempFolder ;
		this.mAddTstampSuffix = addTstampSuffix;
		this.mPrefs = prefs ;
	}
	
	
	public static void setDebug(boolean flag){
		DEBUG = flag;
	}
	
	public void addUrl(String url, String targetFolder, String targetFile){
		mUpdateTargets.add(new UpdateTarget(url, targetFolder, targetFile));
	}
	
	public void update(){
		if (DEBUG){
			Log.v(TAG, "Trying to accure lock");
		}
		// Only the caller that wins this swap starts a thread; the lock stays set until
		// HTMLUpdater.run() ends.
		if(mLock.compareAndSet(false, true)){
			if (DEBUG){
				Log.v(TAG, "success");
			}
			new HTMLUpdater(mLock, mTempFolder, mUpdateTargets, mAddTstampSuffix, mPrefs).start();
		} else {
			if (DEBUG){
				Log.v(TAG, "failed");
			}
		}
	}
	

	static class UpdateTarget {
		String TARGET_FILE;
		String URL;
		String TARGET_DIR;

		public UpdateTarget(String url, String dir, String file) {
			TARGET_FILE = file;
			URL = url;
			TARGET_DIR = dir;
		}
	}

}
