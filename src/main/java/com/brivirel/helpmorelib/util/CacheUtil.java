/*
 * Decides where help content should come from and tells a WebLoader through a main-thread Handler.
 * checkContentForRelevance does nothing when no help base URL is configured. When the locale's
 * saved ETag timestamp is at most fifteen minutes old, it loads the cache directly. Otherwise it
 * sends a HEAD request with the old ETag on a new thread and maps the response to one of four
 * loader calls. Only a 200 response saves a new ETag and timestamp, so after a 304 the next call
 * checks the server again. readFromInputStream turns a stream into text.
 */
package com.brivirel.helpmorelib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Arrays;

public class CacheUtil {

    public static void checkContentForRelevance(final WebLoader helloWorldAndroid) {
        final MainSettings prefs = MainSettings.getInstance();
        final String locale = LocaleHelper.getCurrentLocale();
        if (HelpMoreManger.getHelpConfig().getHelpBaseUrl() != null) {
            long timestamp = prefs.getHelpETagTimestamp(locale);
            final long currentTime = System.currentTimeMillis();
            // Example: a timestamp that was never saved is -1, so the offset is the current time
            // plus one and exceeds the interval.
            final long timeOffset = currentTime - timestamp;
            // re-check the remote content at most every 15 minutes
            if (timeOffset > 900000L) {
                Logger.d("# timestamp > update interval");
                // Bound to the main looper so the WebLoader callbacks run on the UI thread even
                // though the result comes from the worker thread. Code 1 loads the web page, 2 the
                // cache, 3 bundled resources for the current locale, and 4 the web page for "en".
                final Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        Logger.d("# handleMessage: " + inputMessage.what);
                        super.handleMessage(inputMessage);
                        switch (inputMessage.what) {
                            case 1:
                                Logger.d("# what == WEB");
                                helloWorldAndroid.loadWeb(null);
                                break;
                            case 2:
                                Logger.d("# what == CACHE");
                                helloWorldAndroid.loadCache();
                                break;
                            case 3:
                                Logger.d("# what == RES");
                                helloWorldAndroid.loadFromResources(LocaleHelper.getCurrentLocale());
                                break;
                            case 4:
                                Logger.d("# what == WEB_DEFAULT");
                                helloWorldAndroid.loadWeb("en");
                                break;
                        }
                    }
                };

                // Read before the thread starts, so the request carries the ETag that was current
                // when the check began.
                final String currentETag = prefs.getHelpETag(locale);
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        Logger.d("# start new thread. Checking ETag. Old: " + currentETag);
                        // Passing the old ETag makes this a conditional request; an unchanged
                        // resource answers 304, which maps to the cache.
                        HttpURLConnection httpURLConnection = NetUtil.openHEADConnection(LocaleHelper.getFullUrl(HelpMoreManger.getHelpConfig().getHelpBaseUrl()), currentETag);
                        try {
                            Message message;
                            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                Logger.d("# 304 NOT_MODIFIED");
                                message = handler.obtainMessage(2);
                            } else if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                String etag = httpURLConnection.getHeaderField("ETag");
                                // Saving here also refreshes the locale's timestamp, which
                                // postpones the next network check by fifteen minutes.
                                prefs.saveHelpETag(etag, locale);
                                Logger.d("#SUCCESS ETag: " + etag);
                                message = handler.obtainMessage(1);
                            } else if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                Logger.d("# 404 NOT_FOUND");
                                // A 404 for the locale's URL falls back to the English web page.
                                message = handler.obtainMessage(4);
                            } else {
                                Logger.d("# Unknown error");
                                message = handler.obtainMessage(3);
                            }
                            message.sendToTarget();
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                            Logger.e("readFromInputStream -> IOException:  " + Arrays.toString(e.getStackTrace()));
                            // A network failure falls back to bundled resources, the same as any
                            // status not handled above.
                            handler.obtainMessage(3).sendToTarget();
                        } finally {
                            if (httpURLConnection != null) {
                                // Runs on every path, including after an exception, so the
                                // connection is always released.
                                httpURLConnection.disconnect();
                            }
                        }

                    }
                });
                thread.start();
            } else {
                Logger.d("# timestamp < update interval");
                helloWorldAndroid.loadCache();
            }
        }
    }

    /**
     * Reads line by line and appends "\n" after each line, so line endings become "\n" and a last
     * line without one gains it. For example, "a\r\nb" becomes "a\nb\n", and an empty stream gives
     * "". Closing the reader also closes the passed stream. A failure while closing is only
     * logged, while read errors propagate to the caller.
     */
    public static String readFromInputStream(InputStream inputStream) throws IOException {
        Logger.d("readFromInputStream ");
        final StringBuilder inputStringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();
            while (line != null) {
                inputStringBuilder.append(line).append("\n");
                line = bufferedReader.readLine();
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.e("readFromInputStream -> IOException:  " + Arrays.toString(e.getStackTrace()));
                }
            }
        }

        return inputStringBuilder.toString();
    }
}
