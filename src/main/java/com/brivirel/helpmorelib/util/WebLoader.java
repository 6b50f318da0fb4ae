package com.brivirel.helpmorelib.util;

/**
 * The three sources of the help content that CacheUtil and HelpWebViewClient choose from.
 */
public interface WebLoader {

    /**
     * @param locale null for the current locale
     */
    void loadWeb(String locale);

    void loadCache();

    void loadFromResources(String locale);
}
