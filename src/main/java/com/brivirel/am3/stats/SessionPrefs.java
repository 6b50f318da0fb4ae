/*
 * Keeps show counters, timestamps and app versions in a SharedPreferences file whose name ends
 * with the init argument. recordShow is the only writer of the count, time and version keys, and
 * the getters read them back. The synchronized methods keep each read-modify-write on one instance
 * together. init must run before any other method, because prefs is null until then.
 */
package com.brivirel.am3.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.am3.engine.AppContext;
import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.util.AppInfo;

public class SessionPrefs {

  private SharedPreferences prefs;

  public void init(String loc) {
    prefs = AppContext.getContext().getSharedPreferences("p1" + loc, Context.MODE_PRIVATE);
  }

  public synchronized int getLaunchCount() {
    // The default here is 1, while recordShow reads the same key with default 0, so before any
    // show this reports 1 but recordShow still treats the next call as the first.
    return prefs.getInt("k1", 1);
  }

  public synchronized long getFirstShowTime() {
    return prefs.getLong("k2", 0);
  }

  /**
   * Copies the current count into k3, and hasSnapshot stays true until recordShow raises k1 past
   * it: k1=3 snapshots to k3=3, and the next recordShow makes k1=4, so hasSnapshot turns false.
   */
  public synchronized void snapshotCount() {
    prefs.edit().putInt("k3", prefs.getInt("k1", 0)).apply();
  }

  public synchronized boolean hasSnapshot() {
    int snapshot = prefs.getInt("k3", 0);
    return snapshot != 0 && snapshot >= prefs.getInt("k1", 0);
  }

  public synchronized void recordShow(MessageSession ms) {
    int launchCount = prefs.getInt("k1", 0);
    long now = System.currentTimeMillis();
    int versionCode = AppInfo.getInstance().getAppVersionCode();
    // k11 receives the previous k4 before k4 is overwritten with now, keeping the last two show
    // times.
    SharedPreferences.Editor editor =
            prefs.edit().putInt("k1", launchCount + 1).putLong("k11", prefs.getLong("k4", 0)).putLong("k4", now).putInt("k8", versionCode);
    if (launchCount == 0) {
      editor.putLong("k2", now).putInt("k6", versionCode).putLong("k7", now).putInt("k10", 1);
    } else {
      // The editor's pending k8 is not visible until apply, so this still reads the version stored
      // by the previous show. With stored 5 and current 6, k7 and k10 are reset; with 6 and 6, k10
      // is incremented.
      int storedVersion = getStoredVersion();
      if (storedVersion < versionCode) {
        editor.putLong("k7", now).putInt("k10", 1);
      } else {
        editor.putInt("k10", prefs.getInt("k10", 0) + 1);
      }
    }
    editor.apply();
  }

  public synchronized long getSessionStartTime() {
    return prefs.getLong("k4", 0);
  }

  public synchronized long getPreviousTime() {
    return prefs.getLong("k11", 0);
  }

  public synchronized int getStoredVersion() {
    return prefs.getInt("k8", 0);
  }

  public synchronized int getCount() {
    return prefs.getInt("k10", 1);
  }

  public synchronized boolean isDismissed() {
    return prefs.getBoolean("k9", false);
  }

  public synchronized void setDismissed(boolean b) {
    prefs.edit().putBoolean("k9", b).apply();
  }

  public synchronized String getTag() {
    return prefs.getString("k12", null);
  }

  public synchronized void setTag(String t) {
    prefs.edit().putString("k12", t).apply();
  }

  public synchronized long getLastTime() {
    return prefs.getLong("k7", 0);
  }

  public synchronized int getFirstVersion() {
    return prefs.getInt("k6", 0);
  }

  public synchronized int getRecordedCount() {
    return prefs.getInt("k13", 0);
  }

  public synchronized void setRecordedCount(int count) {
    prefs.edit().putInt("k13", count).apply();
  }

}
