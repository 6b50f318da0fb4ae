/*
 * Parses and checks dotted version strings of up to three numeric parts, with an optional -suffix.
 */
package com.brivirel.am3.util;

import java.util.regex.Pattern;

public class VersionUtils {

  public static int parseVersion(String v) {
    try {
      int delim = v.indexOf('-');
      if (delim != -1) {
        v = v.substring(0, delim);
      }

      String[] parts = v.split("\\.");
      if (parts.length <= 0 || parts.length > 3) {
        return 0;
      }

      int number = 0;
      for (int i = 0; i < parts.length; i++) {
        int part = Integer.parseInt(parts[i]);
        if (part >= 1000) {
          throw new IllegalArgumentException();
        }
        // Parts are packed in base 1000 starting from the major part: "1.2.3-rc" gives 1,002,003
        // and "1.2" gives 1,002,000. A part of 1000 or more, a non-number or more than three parts
        // yields 0.
        number += part * Math.pow(1000, 3 - i - 1);
      }

      return number;
    } catch (Throwable e) {
      Logger2.logError(e);
      return 0;
    }
  }

  public static boolean isVersionFormat(String v) {
    return Pattern.matches("^(\\d{1,3})(\\.\\d{1,3})?(\\.\\d{1,3})?(-\\w+)?", v);
  }

  public static String stripSuffix(String version) {
    int loc = version.indexOf('-');
    if (loc != -1) {
      return version.substring(0, loc);
    }
    return version;
  }

}
