/*
 * Forwards debug and error messages, with an optional throwable, to Android's Log.
 */
package com.brivirel.weather.config;

import android.util.Log;

public class AppLog {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
