/*
 * Fetches city-search and weather responses over HTTP and keeps each response text in a static
 * in-memory map keyed by request URL, reusing it until its time-to-live passes. The fetch methods
 * build a query URL from the caller's text or coordinates and an AppLocale id, then go through
 * doRemoteGet, which uses Apache HttpClient, or getStringByUrl, which uses HttpURLConnection. Both
 * paths apply the same cache rules: a forced refresh marks the entry stale, a stale or missing
 * entry triggers a request, and stale entries are purged before the new one is stored.
 */
package com.brivirel.myclockfree.search.location.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.brivirel.myclockfree.locale.AppLocale;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class RemoteCommunicator {
	private static final String TAG = RemoteCommunicator.class.getSimpleName();
	private static final int DEFAULT_RECIVE_BUFFER_COUNT = 8096;
	private static final long DEFAULT_RESPONSE_TTL_MS = 50 * 60 * 1000; // 50 min
	/**
	 * Passing -1 as the TTL zeroes an existing entry's timestamp so that it is fetched again. The
	 * new entry then stores a TTL of -1, so its timestamp minus 1 already falls below the current
	 * time, and the next lookup fetches again as well.
	 */
	private static final long FORCE_RESPONSE_UPDATE = -1;
	/**
	 * Shared by both fetch paths. Entries are keyed by the URL as the caller passed it, before any
	 * ttts parameter is appended, so that per-request suffix does not change the key.
	 */
	private static HashMap<String, ResponseStrCache> mRemoteQueryCache = new HashMap<String, ResponseStrCache>();

	
	/**
	 * The search text is URL-encoded as UTF-8 and the reply is parsed as JSON. A reply that is not
	 * JSON raises org.json's JSONException to the caller.
	 */
	public static JSONObject fetchCityByNameWWO(AppLocale mAppLocale, String mQuery) throws  Exception {
		String cityNameEncoded = URLEncoder.encode(mQuery, "UTF-8");
		String sReq = String.format("http://www.worldweatheronline.com/feed/search.ashx?key=%s&feedkey=%s&format=json&query=%s&num_of_results=50", 
				 "YOUR_WWO_API_KEY", "YOUR_WWO_FEED_KEY", cityNameEncoded);
		String resp = getStringByUrl(sReq);
		return new JSONObject(resp);		
	}

	public static String fetchCityByNameACCU(AppLocale appLocale, String cityName) throws  Exception {
		String locationEncoded = URLEncoder.encode(cityName, "utf-8");
		String url = String.format("http://brivirel.accu-weather.com/widget/brivirel/city-find.asp?location=%s&langid=%d", 
								   locationEncoded, appLocale.ACU_LANGUAGE_CODE);
		// Passing true appends a ttts parameter to the outgoing request URL only; the cache key
		// stays the URL built here.
		String xmlStr = doRemoteGet(url, null, true);
		return xmlStr;
	}
	
	/**
	 * The %s placeholders print the doubles in Double.toString form, so 55.75 becomes "55.75".
	 */
	public static String fetchCityByLatLong(AppLocale appLocale, double lat, double lon) throws  Exception {
		String url = String.format("http://brivirel.accu-weather.com/widget/brivirel/city-find.asp?latitude=%s&longitude=%s&langid=%d", 
								   lat, lon, appLocale.ACU_LANGUAGE_CODE);
		String xmlStr = doRemoteGet(url, null, true);
		return xmlStr;
	}
	
	public static String getWeatherData(AppLocale appLocale, long cityId) throws Exception {
		String url = String.format("http://brivirel.accu-weather.com/widget/brivirel/weather-data.asp?location=cityid:%d&metric=0&langid=%d&tst=%d", 
								   cityId, appLocale.ACU_LANGUAGE_CODE, System.currentTimeMillis());
		String ret = doRemoteGet(url, null, true);		
		// Rewrites every &apos; entity in the returned text as #apos;.
		return (ret != null) ? ret.replace("&apos;", "#apos;") : null;
	}

	private static String doRemoteGet(String url, String request, boolean timestamp) throws IOException, RemoteException {
		return doRemoteGet(url, request, timestamp, DEFAULT_RESPONSE_TTL_MS);
	}
	
	private static String doRemoteGet(String url, String request, boolean timestamp, final long responseTtlMs) throws IOException, RemoteException {
		HttpResponse minHttpResponse;
		String originUrl = url;
		ResponseStrCache cache = mRemoteQueryCache.get(originUrl);
		if (responseTtlMs == FORCE_RESPONSE_UPDATE && cache != null)
			cache.timestampMs = 0;
		
		// replace a missing or stale cache entry with a fresh one
		if (cache == null || !cache.isValid())
			cache = new ResponseStrCache();
		
		// A freshly created entry has a null response and so is never valid. This branch therefore
		// runs whenever no fresh cached entry exists.
		if (!cache.isValid()) {
			mRemoteQueryCache.remove(cache);
			if (timestamp) {
				if (url.indexOf('?') == -1) // no params
					url += "?ttts=" + System.currentTimeMillis();
				else
					url += "&ttts=" + System.currentTimeMillis();
			}
			
			HttpParams httpParameters = new BasicHttpParams();
			// Set the connection timeout and the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 40000);
			
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpContext localContext = new BasicHttpContext();
			
			try {
				minHttpResponse = client.execute(get, localContext);
				cache.responceStr = toStringResult(minHttpResponse);
			} finally {
				// Runs even when execute or the body read throws. The exception then propagates
				// and nothing is stored in the map.
				client.getConnectionManager().shutdown();
			}
			// The timestamp is set after the body has been read, so the TTL counts from the end of
			// the download.
			cache.timestampMs = System.currentTimeMillis();
			cache.ttlMs= responseTtlMs;
			
			// Purging before put removes every expired or blank entry for all URLs, not just this
			// one.
			removeStaleEntries();
			mRemoteQueryCache.put(originUrl, cache);
		} 
		
		return cache.responceStr;
	}
	
	private static void removeStaleEntries() {
		Iterator<ResponseStrCache> it = mRemoteQueryCache.values().iterator();
		while (it.hasNext()) {
			if (!it.next().isValid())
				it.remove();
		}
	}
	
	private static String toStringResult(HttpResponse response) throws IOException, RemoteException {
		HttpEntity entity = response.getEntity();
		InputStream inputStream = null;
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
		try {
			inputStream = entity.getContent();
			byte[] buffer = new byte[DEFAULT_RECIVE_BUFFER_COUNT];
			int readBytes = 0;
			// Copies the body in 8096-byte chunks until read returns -1 at the end of the stream.
			while ((readBytes = inputStream.read(buffer)) != -1)
				outBuffer.write(buffer, 0, readBytes);
			
			// Decodes with the platform default charset, whereas getStringByUrl decodes as UTF-8.
			String responseStr = new String(outBuffer.toByteArray());
			return responseStr;
		} finally {
			if (inputStream != null)
				inputStream.close(); 
			entity.consumeContent();
		}
	}
	
	public static String getStringByUrl(String url) throws IOException {
		return getStringByUrl(url, DEFAULT_RESPONSE_TTL_MS);
	}

	public static String getStringByUrl(String url, final long responseTtlMs) throws IOException {
		String responseStr;
		ResponseStrCache cache = mRemoteQueryCache.get(url);
		if (responseTtlMs == FORCE_RESPONSE_UPDATE && cache != null)
			cache.timestampMs = 0;
		
		// replace a missing or stale cache entry with a fresh one
		if (cache == null || !cache.isValid())
			cache = new ResponseStrCache();

		if (!cache.isValid()) {
			mRemoteQueryCache.remove(cache);
			URL feedUrl = new URL(url);
			HttpURLConnection feedUrlConnection = (HttpURLConnection) feedUrl
					.openConnection();
			try {
				feedUrlConnection.setRequestMethod("GET");
				feedUrlConnection.setRequestProperty("Accept", "[star]/[star]");
				feedUrlConnection.connect();		
				
				BufferedReader in = new BufferedReader(new InputStreamReader(
						feedUrlConnection.getInputStream(), "UTF-8"));
				
				try {
					String line;
					responseStr = "";

					// readLine drops line terminators, so the lines are joined with no separator:
					// a body of "a\nb" becomes "ab".
					for (line = in.readLine(); line != null; line = in.readLine()) {
						responseStr += line;
					}
				} finally {
					in.close();
				}
			} finally {
				feedUrlConnection.disconnect();
			}
			
			cache.responceStr = responseStr;
			cache.timestampMs = System.currentTimeMillis();
			cache.ttlMs = responseTtlMs;
			
			removeStaleEntries();
			mRemoteQueryCache.put(url, cache);
		}
		return cache.responceStr;
	}
	
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Returns true only when there is an active network and it reports itself connected. With
		// no active network the info is null, so the method returns false.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	private static class ResponseStrCache {
		private String responceStr;
		private long timestampMs;
		private long ttlMs;
		
		public boolean isValid() {
			// For example, an entry stored at t=1,000 ms with the default TTL of 3,000,000 ms
			// stays valid up to t=3,001,000. A null or whitespace-only body never counts as valid,
			// so such replies are always fetched again.
			return (timestampMs + ttlMs >= System.currentTimeMillis()) 
					&& responceStr != null 
					&& ((responceStr.trim().isEmpty() == false));
		}
		
		@Override
		public String toString() {
			return responceStr;
		}
	};
}
