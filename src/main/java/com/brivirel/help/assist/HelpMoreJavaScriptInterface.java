/*
 * Object exposed to JavaScript in the help WebView. Its annotated methods give page scripts the
 * device manufacturer, the current orientation and a screen-size bucket, plus a way to log script
 * errors to logcat. The name field is the JavaScript global it is registered under;
 * HelpMoreFragment.setupWebView uses the default "AndroidFunction".
 */
package com.brivirel.help.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

/**
 * Java Script interface class for both Help in More fragments
 * 
 */
public class HelpMoreJavaScriptInterface
{
	private static final String DEFAULT_INTERFACE_NAME = "AndroidFunction";

	private static final String TAG = "HelpMoreJavaScriptInterface";
	private Context mContext;
	/**
	 * Public so the caller can pass it as the second argument of addJavascriptInterface.
	 */
	public final String name;

	/**
	 * Instantiate the interface and set the context
	 * 
	 * @param context
	 *            Activity context
	 */
	public HelpMoreJavaScriptInterface(Context context)
	{
		this(context, DEFAULT_INTERFACE_NAME);
	}

	/**
	 * Instantiate the interface and set the context
	 * 
	 * @param context
	 *            Activity context
	 */
	public HelpMoreJavaScriptInterface(Context context, String name)
	{
		mContext = context;
		this.name = name;
	}

	@JavascriptInterface
	public String getAdditional()
	{
		return "stub";
	}

	@JavascriptInterface
	public String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	@JavascriptInterface
	public String getOrientation()
	{
		int orientationCode = mContext.getResources().getConfiguration().orientation;
		// "port" is preset, so undefined or square orientations also report portrait.
		String orientation = "port";
		switch (orientationCode)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			orientation = "port";
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			orientation = "land";
			break;
		default:
			break;
		}

		return orientation;
	}

	@JavascriptInterface
	public String getSize()
	{
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		int height;
		// Size is read one of three ways by API level: getWidth and getHeight below 13, reflection
		// on getRawWidth and getRawHeight from 13 to 16, and the public getRealSize from 17 on.
		if (Build.VERSION.SDK_INT < 13)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			width = display.getWidth();
			height = display.getHeight();
		}
		else if (Build.VERSION.SDK_INT < 17)
		{
			//includes window decorations (statusbar bar/menu bar)
			try
			{
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				width = (Integer) mGetRawW.invoke(display);
				height = (Integer) mGetRawH.invoke(display);
			}
			catch (Exception e)
			{
				// A reflection failure is rethrown unchecked, so the error goes back to the
				// calling script.
				throw new RuntimeException(e);
			}
		}
		else
		{
			//includes window decorations (statusbar bar/menu bar)
			Point realSize = new Point();
			display.getRealSize(realSize);
			width = realSize.x;
			height = realSize.y;
		}
		// The smaller side is used, so rotating the device never changes the bucket.
		int minSize = (width < height) ? width : height;

		String resourceDirectory = "res3";
		// Buckets use raw pixels: a 240x320 screen has 240, giving "res1"; 480x800 has 480, giving
		// "res2"; 720x1280 has 720, giving "res3".
		if (minSize <= 300)
		{
			resourceDirectory = "res1";
		}
		else if (minSize <= 600)
		{
			resourceDirectory = "res2";
		}
		return resourceDirectory;
	}

	@JavascriptInterface
	public void logException(String exceptionMessage)
	{
		// Each message is logged at error level under TAG, prefixed with "Error in JS: ".
		Log.e(TAG, "Error in JS: " + exceptionMessage);
	}
}
