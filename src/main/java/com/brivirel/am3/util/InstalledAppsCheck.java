/*
 * Decides from a configured list of package groups whether the device passes the check. It counts
 * the groups that have at least one installed package and allows the device only while that count
 * stays below the configured threshold. Missing configuration denies the device. An enabled
 * configuration with a fetched advertising ID and limit ad tracking on allows it without scanning
 * any packages.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import com.brivirel.am3.filter.data.StingyUsersSource;

public class InstalledAppsCheck {

  public static int packageListLimit = 50;

  public static boolean isAllowed(Context context, StingyUsersSource stingy, AppInfo appInfo) {
    long time = Logger2.isEnabled() ? System.currentTimeMillis() : 0;

    if (stingy == null || stingy.getThreshold() == 0 || stingy.getGroups() == null || stingy.getGroups().size() == 0) {
      return false;
    }

    if (stingy.isEnabled() && appInfo.isAdFetched() && appInfo.isLimitAdTrackingEnabled()) {
      return true;
    }

    PackageManager manager = context.getPackageManager();
    List<List<String>> groups = stingy.getGroups();
    // Above packageListLimit groups, one full installed-package query replaces per-name lookups;
    // otherwise matches asks the PackageManager about each name.
    List<PackageInfo> installedPackages = groups.size() > packageListLimit ? manager.getInstalledPackages(PackageManager.GET_META_DATA) : null;
    int found = 0;
    for (List<String> group : groups) {
      if (matches(group, installedPackages, manager)) {
        found++;
      }
      // Counting stops once the threshold is reached. With threshold 2, groups [a,b], [c], [d],
      // and a and d installed, found reaches 2, so the result is false.
      if (found >= stingy.getThreshold()) {
        break;
      }
    }

    if (Logger2.isEnabled()) {
      Logger2.debug("Stingy check is done [%dms]", System.currentTimeMillis() - time);
    }

    return found < stingy.getThreshold();
  }

  private static boolean matches(List<String> list, List<PackageInfo> packageInfos, PackageManager manager) {
    if (list == null || list.isEmpty()) {
      return false;
    }

    // Returns on the first name that resolves; a NameNotFoundException just moves on to the next
    // name.
    if (packageInfos == null) {
      for (String packageName : list) {
        try {
          manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
          return true;
        } catch (PackageManager.NameNotFoundException e) {
          // not installed, try the next package
        }
      }
      return false;
    }

    for (PackageInfo packageInfo : packageInfos) {
      if (list.contains(packageInfo.packageName)) {
        return true;
      }
    }
    return false;
  }

}
