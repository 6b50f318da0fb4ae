package com.brivirel.am3.util;

import java.util.Locale;

public class LocaleUtils {

  /**
   * Lower-case language code, e.g. "en", as the creative maps are keyed.
   */
  public static String getLanguageCode(Locale locale) {
    return locale.getLanguage().toLowerCase(Locale.US);
  }

}
