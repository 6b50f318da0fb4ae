/*
 * Stores and reads string values in a SharedPreferences file named "sv" plus a caller-given name.
 * One instance is cached at a time, and its file is opened on first use.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

import com.brivirel.am3.engine.AppContext;

public class NamedPrefs {

  private static NamedPrefs instance;

  private SharedPreferences prefs;
  private String prefsName;
  private String name;

  private NamedPrefs(String name) {
    this.name = name;
    prefsName = "sv" + this.name;
  }

  private SharedPreferences getPrefs() {
    if (prefs == null) {
      prefs = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    return prefs;
  }

  public static NamedPrefs getInstance(String name) {
    // Only the last name is cached: asking for a different name replaces the instance, so
    // alternating between names builds a new object each time.
    if (instance == null || !instance.name.equals(name)) {
      instance = new NamedPrefs(name);
    }
    return instance;
  }

  public void save(JSONObject json) {
    String key;
    String value;
    SharedPreferences.Editor editor = null;
    Iterator<String> iter = json.keys();
    while (iter.hasNext()) {
      key = iter.next();
      value = json.optString(key);

      // The editor is created lazily, so an empty JSON object writes nothing. Otherwise all keys
      // go out in one apply, each stored as a string via optString, so numbers and nested objects
      // are saved as their text form.
      if (editor == null) {
        editor = getPrefs().edit();
      }
      editor.putString(key, value);
    }
    if (editor != null) {
      editor.apply();
    }
  }

  public String get(String key) {
    return getPrefs().getString(key, null);
  }

}
