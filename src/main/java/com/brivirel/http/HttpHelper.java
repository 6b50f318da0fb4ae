/*
 * Sends blocking HTTP GET requests through the Apache client and reads a response body as a JSON
 * object. get() creates a new client and context for each call and passes them to execute().
 * readJson() drains the entity into memory and parses it. Both route any Throwable through
 * rethrow, which throws it unchanged, including checked exceptions, without declaring them.
 */
package com.brivirel.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpHelper {

    private static final String TAG = HttpHelper.class.getSimpleName();

    public static HttpResponse get(String url) {
        final HttpClient httpclient = new DefaultHttpClient();
        final HttpContext localContext = new BasicHttpContext();
        return execute(httpclient, localContext, url);
    }

    /**
     * Network and protocol errors come out of this method as their original exception types, not
     * wrapped.
     */
    public static HttpResponse execute(HttpClient httpClient, HttpContext localContext, String url) {
        try {
            final HttpGet httpGet = new HttpGet(url);
            return httpClient.execute(httpGet, localContext);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static JSONObject readJson(HttpResponse response) {
        try {
            HttpEntity entity = response.getEntity();
            String jsonString;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = null;
            try {
                is = entity.getContent();
                // The body is read in 8096-byte chunks and appended to the in-memory buffer until
                // read returns -1.
                byte[] buff = new byte[8096];
                int bytesRead = 0;
                while ((bytesRead = is.read(buff)) != -1) {
                    baos.write(buff, 0, bytesRead);
                }
                // The bytes are decoded with the platform default charset.
                jsonString = new String(baos.toByteArray());
            } finally {
                if (is != null) {
                    is.close();
                }
                // This runs in finally, so the entity is released even when reading or closing
                // fails.
                entity.consumeContent();
            }
            // Malformed JSON throws JSONException, and rethrow passes it on unchanged.
            return new JSONObject(jsonString);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The generic cast tricks the compiler into letting a checked exception through. The
     * RuntimeException return type only exists so callers can write "throw rethrow(e)"; the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
