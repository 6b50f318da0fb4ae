/*
 * Normalizes an app-supplied campaign tag into the form Crosspromo__<type>_<app>[_<server>]. When
 * the tag already carries the Crosspromo__ prefix, app and server are pulled out of it.
 */
package com.brivirel.am3.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CampaignTag {

  private static String extractTag(String tag) {
    if (tag == null) {
      return null;
    }

    if (Pattern.compile("Crosspromo__\\^\\w{3}\\^\\w+\\^{3}").matcher(tag).find()) {
      return tag;
    }

    Matcher m = Pattern.compile("__\\^\\w{3}\\^\\w+\\^{3}").matcher(tag);
    if (m.find()) {
      // Keeps the match without its two leading underscores and drops the rest, so
      // "x__^abc^def^^^y" becomes "^abc^def^^^".
      tag = tag.substring(m.start() + 2, m.end());
    }
    return tag;
  }

  public static String buildTag(String type, String appTag) {
    String server = null;
    String app;

    // A null or empty tag becomes the app "unknown", giving "Crosspromo__T_unknown" for type T.
    if (TextUtils.isEmpty(appTag)) {
      appTag = "unknown";
    } else {
      appTag = extractTag(appTag);
    }

    int ppi = appTag.indexOf("Crosspromo__");
    if (ppi >= 0) {
      appTag = appTag.substring(ppi + "Crosspromo__".length());
      // After the prefix, the first two underscore-separated parts are server, then app:
      // "Crosspromo__srv_app" with type T gives "Crosspromo__T_app_srv". Fewer than two parts
      // leave app null, which the builder writes as "null".
      String[] parts = appTag.split("_");
      if (parts == null || parts.length < 2) {
        app = null;
      } else {
        server = parts[0];
        app = parts[1];
      }
    } else {
      app = appTag;
    }

    StringBuilder builder = new StringBuilder();
    builder.append("Crosspromo__").append(type).append("_").append(app);
    if (server != null) {
      builder.append("_").append(server);
    }
    return builder.toString();
  }

}
