/*
 * Maps each supported app language to a numeric language id sent to the weather service, a locale
 * code and a native display name. It also resolves a language string or a display name to one of
 * these constants. Lookups search only the list chosen by the build's default market, and fall
 * back to ENGLISH when nothing in that list matches.
 */
package com.brivirel.myclockfree.locale;

import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.config.DeviceConfig;

import java.util.Locale;

public enum AppLocale {
	/**
	 * Each constant holds a numeric language id, a locale code and a native name. Several
	 * constants share a code or a name, and a lookup returns whichever of them comes first in the
	 * market list.
	 */
	ENGLISH(1, "en", "english"), RUSSIAN(25, "ru", "русский"), SPANISH(2,
			"es", "español"), FRENCH(3, "fr", "français"), DANISH(4, "da",
			"dansk"), PORTUGUES(5, "pt", "português"), DUTCH(6, "nl",
			"Nederlands"), NORWEGIAN(7, "nb", "norsk bokmål"), ITALIAN(8,
			"it", "italiano"), GERMAN(9, "de", "deutsch"), SWEDISH(10, "sv",
			"svenska"), FINNISH(11, "fi", "suomi"), HONG_KONG_UTF(12, "hk", "中文"),//12 	Chinese (Hong Kong)
	CHINA_SIMPLIFIED_UTF(13, "zh_rCN", "中文"), CHINA_TRADITIONAL_UTF(14, "zh_rTW", "中文"), ARGENTINA(
			15, "ar", "español"), LATIN_SPANISH(16, "ls", "español"), SLOVAK(
			17, "sk", "slovenčina"), ROMANIAN(18, "ro", "română"), CZECH(19,
			"cs", "čeština"), HUNGARIAN(20, "hu", "magyar"), POLISH(21, "pl",
			"polski"), CATALAN(22, "ca", "català"), BRAZILIAN(23, "br", "português"), 
	HINDI(24, "hi", "हिन्दी"), ARABIC(26, "ar", "العربية"), GREEK(27, "el", "ελληνικά"), 
	UK_ENGLISH(28, "en_UK", "english"), JAPANESE(29, "ja", "日本語"), KOREAN(30, "ko", "한국어"), TURKISH(
			31, "tr", "türkçe"), FREANCH_CANADIAN(32, "fr_CA", "français"), HEBREW(
			33, "iw", "עברית"), SLOVENIAN(34, "sl","slovenščina"), UKRAINIAN(35, "uk","українська"), 
	INDONESIAN(36, "in", "bahasa indonesia"),
	CHINA_TRADITIONAL(14, "zh_rTW", "中文"),
	CHINA_SIMPLIFIED(13, "zh_rCN", "中文"),
	CHINA_GENERAL(13, "zh", "中文"),
	BULGARIAN(1, "bg", "български"),
	ESTONIAN(1, "et", "eesti"),
	CROATIAN(1, "hr", "hrvatski"),
	SERBIAN(1, "sr", "српски");
	
	// select from this langs for *prestigio* based devices
	private static AppLocale[] PRESTIGION_VALUES = new AppLocale[] { ENGLISH, RUSSIAN, CZECH, HUNGARIAN, POLISH, SLOVAK, ITALIAN, FRENCH, DUTCH, SLOVENIAN };
	// select from this langs for *general mareket* based devices
	private static AppLocale[] GENERAL_VALUES = new AppLocale[] { ENGLISH, ITALIAN, FRENCH, DUTCH, JAPANESE,
			PORTUGUES, SPANISH, KOREAN, CHINA_GENERAL, CHINA_SIMPLIFIED, CHINA_TRADITIONAL, RUSSIAN };

	/**
	 * Passes only the language part of the JVM default locale. For example, a zh_CN default yields
	 * "zh", which resolves to CHINA_GENERAL because it precedes CHINA_SIMPLIFIED in the general
	 * list.
	 */
	public static AppLocale getDefault() {
		return getForLocaleCode(Locale.getDefault().getLanguage());
	}

	public static AppLocale getForLocaleCode(String appLocaleStr) {
		AppLocale appLocale = ENGLISH;
		AppLocale[] vals = getMarketBasedValues();
		for (AppLocale locale : vals) {
			// This is a substring test on the constant's code, not an equality check, so "zh"
			// would also be found inside "zh_rCN". A null argument makes contains throw
			// NullPointerException, which valueOfSecure turns into ENGLISH.
			if (locale.LOCALE_CODE.contains(appLocaleStr)) {
				appLocale = locale;
				break;
			}
		}
		return appLocale;
	}

	public static AppLocale getForDisplayLanguage(String displayLanguage) {
		AppLocale appLocale = ENGLISH;
		AppLocale[] vals = getMarketBasedValues();
		for (AppLocale locale : vals) {
			// This is an exact, case-sensitive match, so a name shared by several constants, such
			// as "español", resolves to the first of them in the market list.
			if (locale.mDisplayLanguage.equals(displayLanguage)) {
				appLocale = locale;
				break;
			}
		}
		return appLocale;
	}

	public static AppLocale valueOfSecure(String appLocaleStr) {
		AppLocale appLocale;
		try {
			appLocale = getForLocaleCode(appLocaleStr);
		} catch (RuntimeException ex) {
			appLocale = ENGLISH;
		}
		return appLocale;
	}

	public static AppLocale[] getMarketBasedValues() {
		// The same string can resolve differently per market. For example, "ja" gives JAPANESE
		// from the general list but ENGLISH under PRESTIGIO, whose list has no code containing
		// "ja".
		return Const.DEFAULT_MARKET == DeviceConfig.Market.PRESTIGIO ? PRESTIGION_VALUES : GENERAL_VALUES;
	}

	/**
	 * Numeric id that the RemoteCommunicator requests send as the langid parameter.
	 */
	public final int ACU_LANGUAGE_CODE;
	public final String LOCALE_CODE;

	private String mDisplayLanguage;

	AppLocale(int accuLangCode, String localeCode, String displayLanguage) {
		ACU_LANGUAGE_CODE = accuLangCode;
		LOCALE_CODE = localeCode;
		mDisplayLanguage = displayLanguage;
	}
}
