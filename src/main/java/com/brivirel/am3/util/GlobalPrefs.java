/*
 * Static getters and setters over one app-wide SharedPreferences file. Each call looks the file up
 * through the app context, and setters write asynchronously with apply.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.am3.engine.AppContext;

public class GlobalPrefs {

  private static SharedPreferences prefs() {
    return AppContext.getContext().getSharedPreferences("p2", Context.MODE_PRIVATE);
  }

  public static long getInterval() {
    // Returns 2000 until setInterval stores a value.
    return prefs().getLong("k2", 2000);
  }

  public static void setInterval(long v) {
    prefs().edit().putLong("k2", v).apply();
  }

  public static void setAppKey(String key) {
    // Passing null to putString removes the key, so a later getAppKey returns null again.
    prefs().edit().putString("k3", key).apply();
  }

  public static String getAppKey() {
    return prefs().getString("k3", null);
  }

  public static void setRecipient(String id) {
    prefs().edit().putString("k4", id).apply();
  }

  public static String getRecipient() {
    return prefs().getString("k4", null);
  }

  public static void setTimeout(long v) {
    prefs().edit().putLong("k5", v).apply();
  }

  public static long getTimeout(long def) {
    return prefs().getLong("k5", def);
  }

}
