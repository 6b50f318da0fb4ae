package com.brivirel.weather.config.support;

/**
 * Languages the weather services answer in. id is stored with each location; apiCode is the
 * language sent to the feed and the location search.
 */
public enum AppLocale {
	UNKNOWN(0, "en"),
	EN(1, "en"),
	RU(2, "ru"),
	DE(3, "de"),
	IT(4, "it"),
	JA(5, "ja"),
	ES(6, "es"),
	FR(7, "fr"),
	TR(8, "tr"),
	KO(9, "ko"),
	ZH_TW(10, "zh-tw"),
	ZH_CN(11, "zh-cn"),
	TH(12, "th"),
	PT(13, "pt"),
	PL(14, "pl"),
	FI(15, "fi"),
	CS(16, "cs"),
	NL(17, "nl"),
	SV(18, "sv");

	public final int id;
	public final String apiCode;

	AppLocale(int id, String apiCode) {
		this.id = id;
		this.apiCode = apiCode;
	}

	public static AppLocale fromId(int id) {
		for (AppLocale locale : values()) {
			if (locale.id == id)
				return locale;
		}
		return UNKNOWN;
	}
}
