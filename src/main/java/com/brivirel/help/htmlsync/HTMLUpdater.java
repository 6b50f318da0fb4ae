/*
 * Runs a low-priority background thread that refreshes each registered target in turn. For each
 * one it sends a conditional request with the stored ETag. On a fresh response it downloads every
 * absolute .jpg, .png or .gif URL found in the HTML, rewrites those URLs to bare file names and
 * moves the images into the target folder. It then writes both the rewritten and the raw HTML and
 * stores the new ETag in the shared SharedPreferences. The AtomicBoolean from
 * HtmlSyncManager.update() stays set for the whole run and is cleared only after every target has
 * been tried.
 */
package com.brivirel.help.htmlsync;

import android.content.SharedPreferences;
import android.util.Log;

import com.brivirel.help.util.FileUtil;
import com.brivirel.help.util.HttpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class HTMLUpdater extends Thread {
	/**
	 * Set on every failure path and never cleared here, so after a run it names the most recent
	 * failing target.
	 */
	private HtmlSyncManager.UpdateTarget mLastErrorTarget;
	private AtomicBoolean mLock;
	private String mTempFolder;
	private String mErrorMessage;
	private Exception mException;
	private LinkedList<HtmlSyncManager.UpdateTarget> mUpdateTargets;
	private boolean mAddTstampSuffix;
	SharedPreferences mPrefs;

	
	public HTMLUpdater(
			AtomicBoolean lock, 
			String tempFolder,
			LinkedList<HtmlSyncManager.UpdateTarget> updateTargets,
			boolean addDateSuffix,
			SharedPreferences prefs){
		// Minimum priority keeps the sync from competing with foreground threads.
		this.setPriority(Thread.MIN_PRIORITY);
		this.mLock = lock;
		this.mTempFolder = tempFolder;
		this.mUpdateTargets = updateTargets;
		this.mAddTstampSuffix = addDateSuffix;
		this.mPrefs = prefs;
	}
	
	@Override
	public void run() {
		super.run();
		if (HtmlSyncManager.DEBUG){
			Log.v(HtmlSyncManager.TAG, "Starting update for "+this.mUpdateTargets.size()+" targets");
		}
		// A failing target does not stop the loop; the remaining targets are still tried.
		for (HtmlSyncManager.UpdateTarget target : mUpdateTargets){
			if (!updateTarget(target)){
				mLastErrorTarget = target;
			}
		}
		// frees the shared lock so that the next update() can run
		mLock.set(false);
	}	
	
	protected Boolean updateTarget(HtmlSyncManager.UpdateTarget target){
		boolean result = true;
		HttpURLConnection conn = null;
		try{
			// The tstamp parameter carries the current milliseconds, so each request URL differs
			// from the last and caches cannot answer it.
			String url = mAddTstampSuffix ? 
					target.URL + "?tstamp=" +System.currentTimeMillis() :
						target.URL;
					
			// This is an empty string when nothing is stored yet, and then openConnection sends no
			// If-None-Match header.
			String eTag = getFileETag(target.TARGET_FILE);	
			conn = HttpUtils.openConnection(url, eTag);
			// A 304 means the server copy still matches the stored ETag, so the saved HTML and
			// images are left as they are and the target counts as a success.
			if (conn.getResponseCode() == 304){
				if (HtmlSyncManager.DEBUG){
					Log.v(HtmlSyncManager.TAG, "HTTP_RESP: ETAG: 304 TRIGGERED, USE SAVED HTML (STORED ETAG: " + eTag + ")");
					
				}
				if (conn!=null){
					conn.disconnect();
				}
				
				return true;
			} else if (conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				mLastErrorTarget = target;
				mErrorMessage = "Can't get html page";
				mException = new Exception("URL didn't return HTTP OK. url = "+target.URL);
				if (conn!=null){
					conn.disconnect();
				}
				return Boolean.FALSE;
			}
			
			
			// This is stored only after both HTML files are written, so a failed download leaves
			// the previous ETag in place.
			String etag = conn.getHeaderField("ETag");
			
			
			String page = HttpUtils.readStringFromConnection(conn);
			if (conn!=null){
				conn.disconnect();
			}
			
			
			// Matches come all .jpg first, then .png, then .gif; tempFiles is filled in the same
			// order, so index i pairs each URL with its download.
			List<String> images = getAllImages(page);
			List<File> tempFiles = new ArrayList<File>();
			
			for (String image : images){
				File f = HttpUtils.imageToTempFile(image, mTempFolder);
				tempFiles.add(f);
				if (HtmlSyncManager.DEBUG){
					Log.v(HtmlSyncManager.TAG, "Fetched ["+image+"] to["+f.getName()+"]");
				}
			}
			
			String newHTML = page;
			for (int i=0; i<images.size(); i++){
				String image = images.get(i);
				String imageFileName = getFilename(image);
				File f = tempFiles.get(i);
				newHTML = newHTML.replace(image, imageFileName);
				// TARGET_DIR is joined to the name without a separator, so it has to end with one.
				f.renameTo(new File(target.TARGET_DIR+imageFileName));
			}
			if (HtmlSyncManager.DEBUG){
				Log.v(HtmlSyncManager.TAG, "Wrinting reworked file "
						+" to ["+target.TARGET_DIR+target.TARGET_FILE+"]"
						+" raw["+target.TARGET_DIR+target.TARGET_FILE + ".raw" +"]"
						);
			}
			// The .raw copy keeps the unmodified server HTML next to the rewritten page.
			FileUtil.saveFileContent(target.TARGET_DIR+target.TARGET_FILE, newHTML);
			FileUtil.saveFileContent(target.TARGET_DIR+target.TARGET_FILE + ".raw", page);
			// remember the ETag for the next conditional request
			setFileETag(target.TARGET_FILE, etag);
		} catch (Exception e){
			//clear temp folder 
			FileUtil.deleteFolderContent(new File(mTempFolder));
			if (conn!=null){
				conn.disconnect();
			}
			// Any exception from the download, image fetch or file writes marks this target failed
			// and keeps the cause in mException.
			mLastErrorTarget = target;
			mException = e;
			result = false;
		}
		return result;
	}
	
	private static String getFilename(String imageURL) {
		int lpos = imageURL.lastIndexOf('/');
		if (lpos != -1) {
			return imageURL.substring(lpos + 1);
		} else {
			return imageURL;
		}
	}

	
	private String getFileETag(final String file ){
		SharedPreferences prefs = mPrefs;
		// The key is the upper-cased file name, so names differing only in case share one ETag.
		return prefs.getString(file.toUpperCase(), "");
	}
	
	private void setFileETag(final String file, final String etag){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(file.toUpperCase(), etag);
		// commit() writes synchronously, on this worker thread.
		editor.commit();	
	}
	
	private static List<String> getAllImages(String src) {
		List<String> result = new ArrayList<String>();
		result.addAll(getImageByPattern (".jpg",src));
		result.addAll(getImageByPattern (".png",src));
		result.addAll(getImageByPattern (".gif",src));
		return result;
	}
	
	private static List<String> getImageByPattern(String pattern, String str) {
		List<String> result = new ArrayList<String>();
		int spos = 0 ;
		int epos = 0;
		int bpos = 0;
		while (true){
			epos = str.indexOf(pattern, spos);
			if (epos == -1){
				break;
			} else {
				epos +=pattern.length();
				bpos = str.lastIndexOf("http", epos);
				if (HtmlSyncManager.DEBUG){
					Log.v(HtmlSyncManager.TAG, "bpos "+bpos+" epos:"+epos);
				}
				if (bpos != -1 && str.substring(bpos, epos).matches("[^\\s\"'<>()]+")){
					result.add(str.substring(bpos, epos));
				}
				spos = epos;
			}
		}
		return result;
	}
	
}
