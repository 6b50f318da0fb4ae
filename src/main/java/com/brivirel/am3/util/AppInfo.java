/*
 * Process-wide lazy cache of device, locale and package facts for this app. The advertising ID is
 * looked up once; the PackageInfo is looked up again on each call until a lookup succeeds. Each
 * lookup runs under its own lock, guarded by a double-checked volatile field. Other getters read
 * Build, Locale or the context directly. The advertising lookup blocks, so the first getter that
 * needs it blocks as well.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.util.Locale;

import com.brivirel.am3.engine.AppContext;

public class AppInfo {

  /**
   * Initialization of the holder class gives a lazily created singleton without explicit locking.
   */
  private static class Holder {
    private static final AppInfo instance = new AppInfo();
  }

  private volatile boolean initialized = false;
  private volatile PackageInfo packageInfo = null;
  private final Object packageLock = new Object();
  private final Object adLock = new Object();
  private String advertisingId;
  private boolean limitAdTracking;
  private boolean adFetched;

  public static AppInfo getInstance() {
    return AppInfo.Holder.instance;
  }

  private void fetchAdvertisingId() {
    if (!initialized) {
      synchronized (adLock) {
        if (!initialized) {
          try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
            limitAdTracking = info.isLimitAdTrackingEnabled();
            // With limit ad tracking on, the ID is never stored, so getAdvertisingId returns null.
            if (!limitAdTracking) {
              advertisingId = info.getId();
            }
            adFetched = true;
          } catch (GooglePlayServicesNotAvailableException e) {
            Logger2.error("Google Play Services not available!");
            adFetched = false;
          } catch (Exception e) {
            Logger2.logError(e);
          }

          // Set even after a failure, so the lookup runs once per process; on error advertisingId
          // stays null and adFetched stays false. Writing this volatile last makes the plain
          // fields visible to any reader that sees it true.
          initialized = true;
        }
      }
    }
  }

  private void loadPackageInfo() {
    if (packageInfo == null) {
      synchronized (packageLock) {
        // The result is read into a local so the volatile field is written once with the final
        // value; if the lookup throws, it stays null and the next call retries.
        PackageInfo info = packageInfo;
        if (info == null) {
          try {
            Context context = AppContext.getContext();
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
          } catch (Exception e) {
            Logger2.logError(e);
          }
          packageInfo = info;
        }
      }
    }
  }

  public String getAdvertisingId() {
    fetchAdvertisingId();
    return advertisingId;
  }

  public boolean isLimitAdTrackingEnabled() {
    fetchAdvertisingId();
    return limitAdTracking;
  }

  public boolean isAdFetched() {
    fetchAdvertisingId();
    return adFetched;
  }

  public String getDeviceId() {
    return null;
  }

  public int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  public String getLocale() {
    Locale aux = Locale.getDefault();
    String locale;
    // Any Chinese locale whose string contains TW maps to zt_TW before the country rule below
    // applies.
    if ("zh".equals(aux.getLanguage()) && aux.toString().contains("TW")) {
      locale = "zt_TW";
    } else {
      String country = aux.getCountry();
      // Without a country the language is doubled, so "de" becomes "de_DE"; otherwise
      // Locale.toString gives forms such as "en_US".
      locale = (country == null || country.length() == 0) ? (aux.getLanguage() + "_" + aux.getLanguage().toUpperCase()) : aux.toString();
    }
    return locale;
  }

  public String getLibraryVersion() {
    return "1.1.17";
  }

  public String getAppVersionName() {
    loadPackageInfo();
    return packageInfo.versionName;
  }

  public String getBaseVersionName() {
    // Drops any "-suffix", so "1.2.3-beta" gives "1.2.3".
    return VersionUtils.stripSuffix(getAppVersionName());
  }

  public int getAppVersionCode() {
    loadPackageInfo();
    return packageInfo.versionCode;
  }

  public long getFirstInstallTime() {
    loadPackageInfo();
    return packageInfo.firstInstallTime;
  }

  public PackageInfo getPackageInfo2() {
    loadPackageInfo();
    return packageInfo;
  }

  public String getPackageName2() {
    return AppContext.getContext().getPackageName();
  }

  public String getDeviceModel() {
    return Build.MODEL;
  }

  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * Number of the local calendar day, so it changes at local midnight.
   */
  public int getCurrentDay() {
    long now = System.currentTimeMillis();
    // Shifts UTC millis by the zone offset at that instant, then divides by the millis in a day:
    // 23:00 UTC on epoch day 9 with a +2h offset is 01:00 local, so day 10.
    return (int) ((now + java.util.TimeZone.getDefault().getOffset(now)) / 86400000L);
  }

}
