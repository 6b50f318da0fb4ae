package com.brivirel.myclockfree.utils;

import android.util.Log;

import com.brivirel.myclockfree.Const;

/**
 * Short-named logging used by the older classes: the same rules as {@link AppLog}, verbose,
 * debug and warnings only when {@link Const#DEBUG} is true, errors always.
 */
public class ALog extends AppLog {

    public static void v(String tag, String msg) {
        if (Const.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (Const.DEBUG) {
            Log.d(tag, msg, t);
        }
    }

    public static void w(String tag, Throwable t) {
        if (Const.DEBUG) {
            Log.w(tag, t);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (Const.DEBUG) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, t.getMessage(), t);
    }
}
