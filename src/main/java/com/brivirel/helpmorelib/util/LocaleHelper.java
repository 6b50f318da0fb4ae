package com.brivirel.helpmorelib.util;

import java.util.Locale;

/**
 * Help page names by language: "help_de.html" both in the asset folder and under the help base url.
 */
public class LocaleHelper {

    public static String getCurrentLocale() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCurrentAssertName(String locale) {
        return "help_" + locale + ".html";
    }

    public static String getFullUrl(String baseUrl) {
        return getFullUrlForLocale(baseUrl, getCurrentLocale());
    }

    public static String getFullUrlForLocale(String baseUrl, String locale) {
        return baseUrl + getCurrentAssertName(locale);
    }
}
