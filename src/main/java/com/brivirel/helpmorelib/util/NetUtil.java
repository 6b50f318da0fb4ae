/*
 * Small HTTP helpers. isNetworkAvailable checks the active network through HelpMoreManger's
 * context. openGetConnection builds an unconnected request, optionally conditional on an ETag, and
 * openHEADConnection reuses it with the HEAD method. readStringFromConnection reads the whole body
 * into memory as UTF-8 text. Callers connect, check the status and disconnect themselves, as
 * ConfigLoader does.
 */
package com.brivirel.helpmorelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brivirel.helpmorelib.HelpMoreManger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

    public static boolean isNetworkAvailable() {
        // Requires HelpMoreManger to have a context already. A null active network counts as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) HelpMoreManger.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A non-empty ETag is sent as If-None-Match, so an unchanged resource answers 304.
     */
    public static HttpURLConnection openGetConnection(String url, String etag) throws IOException {
        // openConnection doesn't send anything. The request goes out at the first getResponseCode
        // or getInputStream, and GET is the default method.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (!TextUtils.isEmpty(etag)) {
            connection.setRequestProperty("If-None-Match", etag);
        }
        return connection;
    }

    /**
     * Like openGetConnection, for a HEAD request. Never returns null; a bad url throws unchecked.
     */
    public static HttpURLConnection openHEADConnection(String url, String etag) {
        try {
            HttpURLConnection connection = openGetConnection(url, etag);
            // Must be set before the connection is made. The If-None-Match header from
            // openGetConnection is kept.
            connection.setRequestMethod("HEAD");
            return connection;
        } catch (IOException e) {
            // Turns a bad URL or open failure into an unchecked exception, so callers need no
            // IOException handling.
            throw new UncheckedIOException(e);
        }
    }

    public static String readStringFromConnection(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body collects in memory in 8 KB reads, so its size is bounded only by the
            // response.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Always decodes as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Only the stream is closed here. Disconnecting stays with the caller.
            in.close();
        }
    }
}
