package com.brivirel.myclockfree.utils;

import android.util.Log;

import com.brivirel.myclockfree.Const;

/**
 * This is a wrapper class around Android's {@link android.util.Log}.
 * Debug and info messages are only logged when {@link Const#DEBUG} is true;
 * error messages are always logged.
 */
public class AppLog {

    /**
     * Log a debug message.
     *
     * @see {@link android.util.Log#d(String, String)}
     */
    public static void logDebug(String tag, String msg) {
        if (Const.DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Log an error including the stack trace.
     *
     * @see {@link android.util.Log#e(String, String, Throwable)}
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
    }

    /**
     * String.format runs inside the DEBUG check, so builds with DEBUG off skip the formatting.
     */
    public static void logDebugFormat(String tag, String format, Object... args) {
        if (Const.DEBUG) {
            Log.d(tag, String.format(format, args));
        }
    }

    /**
     * Like the debug methods, info output is dropped when DEBUG is off.
     */
    public static void logInfo(String tag, String msg) {
        if (Const.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
            Log.e(tag, msg);
    }

}
