package com.brivirel.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.remote.ConnectionManager;
import com.brivirel.weather.remote.WeatherUpdateActions;
import com.brivirel.weather.time.TimeAlarms;
import com.brivirel.weather.widget.weather.WeatherWidgetReceiver;

public class WeatherApp extends Application {
	private static Context appContext;
	private static String appKey;

	public static Context getAppContext() {
		return appContext;
	}

	public static void init(Context context, String appKey) {
		appContext = context;
		WeatherApp.appKey = appKey;
		ConnectionManager.getInstance();
		WeatherUpdateActions.notifyAppStarted(appContext);
		TimeAlarms.scheduleInvalidation(appContext);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				WeatherWidgetReceiver.scheduleClockIfEnabled(appContext);
			}
		}, 5000);
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * The weather servers (feed, location search, time, GeoIP) are reached at their own hosts,
	 * or all at the base URL in the system property weather.server.url, e.g.
	 * http://localhost:8080 for a stand-in server.
	 */
	public static String getServerUrl(String url) {
		return replaceHost("weather.server.url", url);
	}

	/**
	 * The url with its scheme and host replaced by the base URL in the given system property, or
	 * the url as it is when the property is not set.
	 */
	public static String replaceHost(String property, String url) {
		final String base = System.getProperty(property);
		return base == null ? url : url.replaceFirst("^[a-z]+://[^/]+", base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (LocaleDetector.getInstance().detectLocale()) {
			Intent intent = new Intent("com.brivirel.weather.action.APP_LOCALE_CHANGED");
			sendBroadcast(intent);
		}
	}
}
