/*
 * Static entry point that works out where the help and "more" HTML pages live for a locale
 * (bundled asset, downloaded local copy or remote URL) and refreshes the local copies from the
 * server. init() must run first, because every path method reads the stored Context and
 * HelpNameGenerator, and init also opens the ETag preferences handed to the downloader. getHomeDir
 * picks the storage root from the SD flag, and both the local-path getters and updateHelpAssets
 * build language folders under it. setUseSd should therefore be settled before pages are
 * downloaded, so that readers and writers resolve the same folder.
 */
package com.brivirel.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.brivirel.help.htmlsync.HtmlSyncManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class HelpManager
{
	private static Context sContext;
	private static HelpNameGenerator sHelpNameGenerator;
	private static SharedPreferences prefsETag;
	/**
	 * The same flag object is passed to every HtmlSyncManager built in updateHelpAssets, so all of
	 * them share one lock.
	 */
	private static AtomicBoolean sFetchLock = new AtomicBoolean(false);
	/**
	 * Defaults to false, so the app's internal files directory is used until setUseSd(true) is
	 * called.
	 */
	private static boolean sIsUseSd = false;
	
	public static String getHelpAssetPath(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		return sHelpNameGenerator.getHelpAssetUrl(locale);
	}
	
	public static String getHelpLocalPath(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		// Joins the home directory, the normalized language folder and the page file name. For a
		// German locale the path ends in "de/help_de.html", the folder that updateHelpAssets
		// downloads into.
		return (getHomeDir() + "/" + sHelpNameGenerator.normalizeLanguage(locale) + "/" + sHelpNameGenerator.getHelpShortName(locale));
	}
	
	public static String getHelpAssetPath(String lang)
	{
		// The code becomes the Locale's language, so it goes through the same normalization;
		// unsupported codes resolve to the English page.
		return getHelpAssetPath(new Locale(lang));
	}
	
	public static String getHelpLocalPath(String lang)
	{
		return getHelpLocalPath(new Locale(lang));
	}
	
	public static String getHelpRemoteUrl(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		return sHelpNameGenerator.getHelpRemoteUrl(locale);
	}
	
	/**
	 * @return directory where HelpManager will store Help html.
	 * Returned string ends with '/' symbol.
	 */
	public static String getHomeDir()
	{
		String homeDir;
		// With SD use on, external storage is preferred, but only when it is mounted and the API
		// level is above 7 (getExternalFilesDir exists from API 8); otherwise the cache directory
		// is used.
		if (sIsUseSd)
		{
			try
			{
				if (isSdCardUsed() && Integer.parseInt(Build.VERSION.SDK) > 7)
				{
					homeDir = sContext.getExternalFilesDir(null).getAbsolutePath() + File.separator;
				}
				else
				{
					homeDir = sContext.getCacheDir().getAbsolutePath() + File.separator;
				}
			}
			catch(final Exception e)	
			{
				// Any failure on the external path, such as getExternalFilesDir returning null,
				// falls back to the cache directory.
				homeDir = sContext.getCacheDir().getAbsolutePath() + File.separator;
			}
		}
		else
		{
			// Ends with "/" like the other branches, which on Android is the same as
			// File.separator.
			homeDir = sContext.getFilesDir().getAbsolutePath() + "/";
		}
		return homeDir;
	}
	
	public static String getMoreAssetPath(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		return sHelpNameGenerator.getMoreAssetUrl(locale);
	}
	
	public static String getMoreLocalPath(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		return (getHomeDir() + "/" + sHelpNameGenerator.normalizeLanguage(locale) + "/" + sHelpNameGenerator.getMoreShortName(locale));
	}
	
	public static String getMoreAssetPath(String lang)
	{
		return getMoreAssetPath(new Locale(lang));
	}
	
	public static String getMoreLocalPath(String lang)
	{
		return getMoreLocalPath(new Locale(lang));
	}
	
	public static String getMoreRemoteUrl(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		return sHelpNameGenerator.getMoreRemoteUrl(locale);
	}
	
	public static void init(Context context, HelpNameGenerator helpNameGenerator)
	{
		sContext = context;
		sHelpNameGenerator = helpNameGenerator;
		// Private preferences file "ETAG", handed unchanged to each HtmlSyncManager this class
		// creates.
		prefsETag = sContext.getSharedPreferences("ETAG", Context.MODE_PRIVATE);
	}
	 
	public static boolean isSdCardUsed() 
	{
		// The null check runs before equals, so a null storage state yields false instead of
		// throwing.
		return (Environment.getExternalStorageState() != null 
				&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
	
	/**
	 * Make Help Manager store files on SD card
	 * @param useSD - true if Help Manager should use SD storage
	 */
	public static void setUseSd(boolean useSD)
	{
		sIsUseSd = useSD;
	}
	
	/**
	 * updates helps asset using default locale
	 */
	public static void updateHelpAssets()
	{
		// Uses the device's current default locale, the same locale HelpMoreFragment reads when
		// choosing a page.
		updateHelpAssets(Locale.getDefault());
	}
	
	/**
	 * updates helps asset
	 * @param locale
	 */
	public static void updateHelpAssets(Locale locale)
	{
		if (sHelpNameGenerator == null)
			throw new IllegalStateException("Module not initialized, use init()");
		
		try
		{
			final AtomicBoolean lock = sFetchLock;
			// Scratch folder for the download; mkdir creates only this last level and does nothing
			// if the folder already exists.
			final File tempData = new File(getHomeDir() + "/temp/");
			tempData.mkdir();
			
			// Target folder named by the normalized language, for example "de" or "en", matching
			// what getHelpLocalPath and getMoreLocalPath read.
			final File htmlData = new File(getHomeDir() + "/" + sHelpNameGenerator.normalizeLanguage(locale) + "/");
			htmlData.mkdir();
			
			final String outputHelpFolder = htmlData.getAbsolutePath();
			final String saveTmpFolder = tempData.getAbsolutePath();
			final SharedPreferences prefs = prefsETag;
			
			final HtmlSyncManager sync = new HtmlSyncManager(lock, saveTmpFolder, true, prefs);
			
			// Each page is registered with its remote URL, language folder and file name before
			// update() runs.
			if(sHelpNameGenerator.getHelpShortName(locale) != null)
				sync.addUrl(sHelpNameGenerator.getHelpRemoteUrl(locale), outputHelpFolder + "/", sHelpNameGenerator.getHelpShortName(locale));

			if(sHelpNameGenerator.getMoreShortName(locale) != null)
				sync.addUrl(sHelpNameGenerator.getMoreRemoteUrl(locale), outputHelpFolder + "/", sHelpNameGenerator.getMoreShortName(locale));
			
			// Any exception from creating folders or from the sync ends in the empty catch below,
			// so callers get no failure signal.
			sync.update();
		}
		catch(Exception e){}
	}
}
