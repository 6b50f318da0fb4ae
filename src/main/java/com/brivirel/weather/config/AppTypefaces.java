/*
 * Loads four font files from the app's assets once and shares them through a lazily created
 * instance, so every caller reuses the same Typeface objects instead of reading the fonts again.
 */
package com.brivirel.weather.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.brivirel.weather.WeatherApp;

public class AppTypefaces {
	private static AppTypefaces instance;
	/**
	 * WeatherApp.init must have set the app context before the first call.
	 */
	public static AppTypefaces getInstance() {
		if (instance == null)
			synchronized (AppTypefaces.class) {
				if (instance == null)
					instance = new AppTypefaces(WeatherApp.getAppContext());
			}
		return instance;
	}

	public final Typeface light;
	public final Typeface regular;
	public final Typeface thin;
	public final Typeface bold;

	private AppTypefaces(Context context) {
		final AssetManager assets = context.getAssets();
		light = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf");
		regular = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf");
		thin = Typeface.createFromAsset(assets, "fonts/Roboto-Thin.ttf");
		bold = Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf");
	}
}
