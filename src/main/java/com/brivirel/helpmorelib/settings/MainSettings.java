/*
 * Stores the library's persistent state in one private SharedPreferences file behind a lazily
 * created singleton: request and show times, the last shown and clicked config, install time, a
 * campaign string, and ETags with their save times for help content and the house ad config. init
 * must run with a Context before any getter or setter, because every access goes through read(),
 * which uses the stored application context. Writes use apply(), so they are queued to disk
 * asynchronously while later reads see the new values in memory. Help ETags and their timestamps
 * are kept per locale by appending the locale to a key prefix.
 */
package com.brivirel.helpmorelib.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivirel.helpmorelib.badge.ShowConfig;

public class MainSettings {

    /**
     * Returned by getInstallTime when no install time has been saved.
     */
    public static final int DEF_INSTALL_TIME = 0;
    /**
     * Returned when no ETag timestamp was ever saved; as -1 it is older than any real clock value,
     * so an age check against the current time treats it as stale.
     */
    public static final long DEFAULT_EMPTY_TIMESTAMP = -1;
    public static final String DEFAULT_EMPTY_ETAG = "";
    private static final String PREFERENCES_NAME = "com.brivirel.helpmorelib_preferences";
    private static final String KEY_LAST_SHOWN = "key_last_shown";
    private static final String KEY_LAST_CLICKED_CONFIG_VERSION = "key_last_clicked_config_version";
    private static final String KEY_INSTALL_TIME = "key_install_time";
    private static final String KEY_LAST_CONFIG_REQUEST = "key_last_config_request";
    private static final String KEY_ADJUST_CAMPAIGN = "key_adjust_campaign";
    private static final String KEY_LAST_LOADED_CONFIG = "key_last_loaded_config";

    private static final String KEY_HELP_ETAG_PREF = "pref_etag_";
    private static final String KEY_HELP_ETAG_TIMESTAMP_PREF = "pref_help_timestamp_etag_";
    private static final String KEY_AD_CONFIG_PREF = "pref_ad_config";
    private static final String KEY_AD_CONFIG_RAW_PREF = "pref_ad_raw_config";
    private static final String KEY_AD_CONFIG_ETAG_PREF = "pref_ad_config_etag";
    private static final String KEY_AD_CONFIG_ETAG_TIMESTAMP_PREF = "pref_etag_ad_config_timestamp";


    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * half-built instance.
     */
    private static volatile MainSettings sInstance;
    private Context mAppContext;

    private MainSettings() {
    }

    /**
     * The unsynchronized null test avoids locking once the instance exists; the second test inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static MainSettings getInstance() {
        if (sInstance == null) {
            synchronized (MainSettings.class) {
                if (sInstance == null) {
                    sInstance = new MainSettings();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the application context rather than the passed one, so the singleton does not hold on
     * to an Activity; must come before every other call or read() dereferences null.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
    }

    protected SharedPreferences read() {
        return mAppContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor write() {
        return read().edit();
    }

    public long getLastConfigRequestTime() {
        return read().getLong(KEY_LAST_CONFIG_REQUEST, 0);
    }

    public void setLastConfigRequestTime(long lastCheckTime) {
        write().putLong(KEY_LAST_CONFIG_REQUEST, lastCheckTime).apply();
    }

    public long getLastShowTime() {
        return read().getLong(KEY_LAST_SHOWN, 0);
    }

    public void setLastShowTime(long lastSeenTime) {
        write().putLong(KEY_LAST_SHOWN, lastSeenTime).apply();
    }

    /**
     * Returns null when nothing was saved (the empty-string default); otherwise rebuilds the
     * config from its stored JSON text.
     */
    public ShowConfig getLastShownConfigVersion() {
        String serialized = read().getString(KEY_LAST_LOADED_CONFIG, "");
        if (!TextUtils.isEmpty(serialized)) {
            return ShowConfig.fromJSON(serialized);
        } else {
            return null;
        }
    }

    /**
     * A null config is ignored, so the previously stored value stays in place.
     */
    public void setLastShownConfigVersion(ShowConfig config) {
        if (config != null) {
            write().putString(KEY_LAST_LOADED_CONFIG, config.toJSON().toString()).apply();
        }
    }

    public long getLastClickedConfigVersion() {
        return read().getLong(KEY_LAST_CLICKED_CONFIG_VERSION, 0);
    }

    /**
     * The int version is widened and stored as a long, matching the getLong read in
     * getLastClickedConfigVersion.
     */
    public void setLastClickedConfigVersion(int version) {
        write().putLong(KEY_LAST_CLICKED_CONFIG_VERSION, version).apply();
    }

    public void setInstallTime(long time) {
        write().putLong(KEY_INSTALL_TIME, time).apply();
    }

    public long getInstallTime() {
        return read().getLong(KEY_INSTALL_TIME, DEF_INSTALL_TIME);
    }

    public String getAdjustCampaign() {
        return read().getString(KEY_ADJUST_CAMPAIGN, "");
    }

    public void saveAdjustCampaign(String campaign) {
        write().putString(KEY_ADJUST_CAMPAIGN, campaign).apply();
    }

    /**
     * The key is the prefix plus the locale; for example, locale "de" gives
     * pref_help_timestamp_etag_de.
     */
    private void saveHelpETagTimestamp(long timestamp, String locale) {
        write().putLong(KEY_HELP_ETAG_TIMESTAMP_PREF + locale, timestamp).apply();
    }

    public long getHelpETagTimestamp(String locale) {
        return read().getLong(KEY_HELP_ETAG_TIMESTAMP_PREF + locale, DEFAULT_EMPTY_TIMESTAMP);
    }

    public String getHelpETag(String locale) {
        return read().getString(KEY_HELP_ETAG_PREF + locale, DEFAULT_EMPTY_ETAG);
    }

    /**
     * Also stamps the current time for that locale, which is the value CacheUtil compares against
     * its fifteen-minute interval.
     */
    public void saveHelpETag(String etag, String locale) {
        write().putString(KEY_HELP_ETAG_PREF + locale, etag).apply();
        saveHelpETagTimestamp(System.currentTimeMillis(), locale);
    }

    private void saveHouseAdConfigETagTimestamp(long timestamp) {
        write().putLong(KEY_AD_CONFIG_ETAG_TIMESTAMP_PREF, timestamp).apply();
    }

    public long getHouseAdConfigETagTimestamp() {
        return read().getLong(KEY_AD_CONFIG_ETAG_TIMESTAMP_PREF, DEFAULT_EMPTY_TIMESTAMP);
    }

    public String getHouseAdConfigETag() {
        return read().getString(KEY_AD_CONFIG_ETAG_PREF, DEFAULT_EMPTY_ETAG);
    }

    /**
     * Saving any ETag, including the empty one, refreshes the timestamp as well.
     */
    public void saveHouseAdConfigETag(String etag) {
        write().putString(KEY_AD_CONFIG_ETAG_PREF, etag).apply();
        saveHouseAdConfigETagTimestamp(System.currentTimeMillis());
    }

    /**
     * Writes the same key as saveFilteredHouseAdConfig, so whichever of the two runs last decides
     * what getRawHouseAdConfig returns.
     */
    public void saveRawHouseAdConfig(String houseAdConfig) {
        write().putString(KEY_AD_CONFIG_PREF, houseAdConfig).apply();
    }

    public void saveFilteredHouseAdConfig(String houseAdConfig) {
        write().putString(KEY_AD_CONFIG_PREF, houseAdConfig).apply();
    }

    /**
     * Returns an empty string when nothing is stored; HouseAdConfigHelper checks for that to reset
     * the ETag.
     */
    public String getRawHouseAdConfig() {
        return read().getString(KEY_AD_CONFIG_PREF, "");
    }
}
