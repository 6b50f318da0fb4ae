/*
 * Maps the JVM default locale to a supported AppLocale by matching the language's own display
 * name, lowercased in that locale. detectLocale reports whether the result changed, which
 * WeatherApp uses on configuration changes to broadcast a locale-changed action.
 */
package com.brivirel.weather.config;

import android.annotation.SuppressLint;

import com.brivirel.weather.config.support.AppLocale;

import java.util.Locale;

@SuppressLint("NewApi")
public class LocaleDetector {
	private static volatile LocaleDetector instance;
	private AppLocale locale;

	public static LocaleDetector getInstance() {
		if (instance == null)
			synchronized (LocaleDetector.class) {
				if (instance == null)
					instance = new LocaleDetector();
			}
		return instance;
	}

	private LocaleDetector() {
		detectLocale();
	}

	public boolean detectLocale() {
		final Locale loc = Locale.getDefault();
		// E.g. de_DE yields "deutsch" and maps to DE; an unlisted language falls through to EN.
		final String lang = loc.getDisplayLanguage().toLowerCase(loc);
		final AppLocale oldLocale = locale;

		if ("english".equals(lang)) {
			locale = AppLocale.EN;
		} else if ("русский".equals(lang)) {
			locale = AppLocale.RU;
		} else if ("deutsch".equals(lang)) {
			locale = AppLocale.DE;
		} else if ("italiano".equals(lang)) {
			locale = AppLocale.IT;
		} else if ("日本語".equals(lang)) {
			locale = AppLocale.JA;
		} else if ("español".equals(lang)) {
			locale = AppLocale.ES;
		} else if ("français".equals(lang)) {
			locale = AppLocale.FR;
		} else if ("türkçe".equals(lang)) {
			locale = AppLocale.TR;
		} else if ("한국어".equals(lang)) {
			locale = AppLocale.KO;
		} else if ("中文".equals(lang)) {
			// Chinese is split by region: zh_TW contains TW and gives ZH_TW, while zh_CN or plain
			// zh give ZH_CN.
			if (loc.toString().contains("TW"))
				locale = AppLocale.ZH_TW;
			else
				locale = AppLocale.ZH_CN;
		} else if ("ไทย".equals(lang)) {
			locale = AppLocale.TH;
		} else if ("português".equals(lang)) {
			locale = AppLocale.PT;
		} else if ("polski".equals(lang)) {
			locale = AppLocale.PL;
		} else if ("suomi".equals(lang)) {
			locale = AppLocale.FI;
		} else if ("čeština".equals(lang)) {
			locale = AppLocale.CS;
		} else if ("nederlands".equals(lang)) {
			locale = AppLocale.NL;
		} else if ("svenska".equals(lang)) {
			locale = AppLocale.SV;
		} else {
			locale = AppLocale.EN;
		}

		// The constructor's call starts from null, so its true result is discarded; later calls
		// compare against the previous value.
		return this.locale != oldLocale;
	}

	public AppLocale getLocale() {
		return locale;
	}
}
