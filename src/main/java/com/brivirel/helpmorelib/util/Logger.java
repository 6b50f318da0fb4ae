/*
 * Writes debug messages to logcat and appends them to log.txt in the app's files directory, but
 * only while the help config reports debug mode. The file is set up once in the static
 * initializer. If HelpMoreManger has no context when Logger is first used, file logging stays off
 * for the rest of the process and only logcat receives messages.
 */
package com.brivirel.helpmorelib.util;

import android.content.Context;
import android.util.Log;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    public static final String TAG = "helpmorelib#";

    /**
     * The pattern gives hour:minute:second followed by day/month, with no year.
     */
    private static SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss dd/MM");
    private static File mInternalLogFile;

    static {
        Context c = HelpMoreManger.getContext();
        if (c != null) {
            mInternalLogFile = new File(c.getFilesDir(), "log.txt");
            if (!mInternalLogFile.exists()) {
                try {
                    mInternalLogFile.createNewFile();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    public static void e(String msg) {
        if (HelpMoreManger.getHelpConfig().isDebug()) {
            logInFile(msg);
            Log.e(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (HelpMoreManger.getHelpConfig().isDebug()) {
            Log.d(TAG, msg);
            logInFile(msg);
        }
    }

    /**
     * The tag goes only to logcat; the file line holds just the message.
     */
    public static void d(String tag, String msg) {
        if (HelpMoreManger.getHelpConfig().isDebug()) {
            Log.d(tag, msg);
            logInFile(msg);
        }
    }

    /**
     * Opens the file in append mode for each message and closes it afterwards. A file that is
     * missing, either never created or deleted since, means the message is not written to file.
     * Each line is the bracketed time, then the message, then CRLF.
     */
    private static void logInFile(String msg) {
        if (mInternalLogFile != null && mInternalLogFile.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mInternalLogFile, true);
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (fos != null) {
                OutputStreamWriter streamWriter = new OutputStreamWriter(fos);
                try {
                    streamWriter.append("[" + mFormat.format(new Date()) + "]" + msg + "\r\n");
                    streamWriter.flush();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    try {
                        streamWriter.close();
                        fos.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

}
