/*
 * Keeps the app's settings in one private SharedPreferences file and offers typed getters and
 * setters for clock, alarm, sleep-timer, countdown, nightstand and autorun options, plus a few
 * device queries such as screen state, orientation, root detection and running services. The
 * constructor registers a content observer on system settings and records the music and alarm
 * stream volumes, and unregisterObserver is the matching teardown. Nearly every write uses commit,
 * so it is on disk before the method returns. Some values are stored in encoded form:
 * lock-prevention minutes become indexes 0 to 6, and integer lists become comma-separated strings.
 */
package com.brivirel.myclockfree;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Display;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.device.DeviceScreenHelper;
import com.brivirel.myclockfree.service.AlarmService;
import com.brivirel.myclockfree.utils.AdjustHelper;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.myclockfree.utils.FacebookEvents;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Suppresses deprecation warnings for calls such as PowerManager.isScreenOn, which is used only
 * below API 20.
 */
@SuppressWarnings("deprecation")
public class AppSettings {

    /**
     * Two-letter country codes; both lists are built once, when the class is loaded.
     */
    public static final ArrayList<String> RESTRICTED_COUNTRIES = new ArrayList<>(Arrays.asList("US", "PR", "GU", "VI", "BS", "BZ", "KY", "PW"));
    public static final ArrayList<String> ALTERNATE_COUNTRIES = new ArrayList<>(Arrays.asList("US", "GB"));

    /**
     * Starts as the default locale at construction and is replaced by Locale.getDefault() whenever
     * the observer reports a change under Settings.System.
     */
    private Locale locale;
    private final Context context;
    private final SharedPreferences prefs;
    private final SettingsObserver settingsObserver;

    /**
     * Holds the music and alarm stream volumes read at construction, keyed by AudioManager stream
     * constant; stays empty when the audio service is unavailable.
     */
    private HashMap<Integer, Integer> savedVolumes = new HashMap<>(2);

    public AppSettings(Context context) {
        this.context = context;
        // Handler() with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, or the Handler constructor throws.
        settingsObserver = new SettingsObserver(this.context, new Handler());
        // Passing true for notifyForDescendants makes a change to any individual system setting
        // trigger onChange, not only changes to the table URI itself.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            savedVolumes.put(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC));
            savedVolumes.put(AudioManager.STREAM_ALARM, am.getStreamVolume(AudioManager.STREAM_ALARM));
        }
        locale = Locale.getDefault();
    }

    /**
     * Maps the auto-brightness adjustment, which ranges from -1 to 1, linearly onto 0 to 100: -1
     * gives 0, 0 gives 50, and 0.6 gives 80. When the setting does not exist, the default of 80 is
     * kept. The finally block logs the returned value on both paths.
     */
    public static float getBrightnessLevel(Context context) {
        // From 0 to 100
        float brightness = 80;
        try {
            float currentBrightness = Settings.System.getFloat(context.getContentResolver(), "screen_auto_brightness_adj");
            // From -1 to 1
            brightness = ((currentBrightness + 1f) / 2f) * 100f;
        } catch (Settings.SettingNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            AppLog.logDebug("screen_auto_brightness_adj", "getBrightnessLevel: " + brightness);
        }
        return brightness;
    }

    /**
     * Looks for an su file in eight fixed directories and returns true at the first one found; it
     * checks file existence only, and returns false when none of the paths hold one.
     */
    static public boolean isDeviceRooted() {
        boolean rooted = true;

        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return rooted;
            }
        }
        rooted = false;

        return rooted;
    }

    /**
     * Builds the key written by setPermission.
     */
    private static String permissionKey(int pid) {
        return "permission_id_" + pid;
    }

    /**
     * Builds the key written by setPermission2 and read by isPermissionGranted, so
     * isPermissionGranted reflects setPermission2 and not setPermission.
     */
    private static String permissionKeyAlt(int pid) {
        return "permission_denied_id_" + pid;
    }

    public boolean isNotifyEnabled() {
        return getFlag("settings_adv_notifies", true);
    }

    public boolean isShowBattery() {
        return getFlag("settings_adv_show_battery", false);
    }

    public boolean isAutoSnooze() {
        return prefs.getBoolean("settings_adv_auto_snooze", false);
    }

    public boolean isLicensed() {
        return prefs.getBoolean("gpfull_lc", false);
    }

    /**
     * Unlike isLicensed, which returns false both for a stored false and for a missing key, this
     * separates a value that was never stored from one stored as false.
     */
    public boolean hasLicenseKey() {
        return prefs.contains("gpfull_lc");
    }

    /**
     * Runs at most once per install, until the sent flag is set. A background thread does the file
     * checks and picks one label: not rooted and licensed gives "clear", rooted and licensed gives
     * "passedroot", rooted and unlicensed gives "failedroot", and neither gives "licfailed". The
     * label is then passed to trackInstallOrigin.
     */
    public void checkLicense() {
        if (!isAdjustLogSent()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isRooted = isDeviceRooted();
                    boolean isLicensed = isLicensed();

                    if (!isRooted && isLicensed) {
                        AdjustHelper.trackInstallOrigin("clear");
                    } else {
                        if (isRooted && isLicensed) {
                            AdjustHelper.trackInstallOrigin("passedroot");
                        } else {
                            if (isRooted && !isLicensed) {
                                AdjustHelper.trackInstallOrigin("failedroot");
                            } else {
                                AdjustHelper.trackInstallOrigin("licfailed");
                            }
                        }
                    }
                    // The sent flag is written on the worker thread only after the report call
                    // returns, so an exception in the report leaves the flag unset.
                    setAdjustLogSent(true);
                }
            }).start();
        }
    }

    public boolean isAdjustLogSent() {
        return prefs.getBoolean("adjust_log_was_sended", false);
    }

    /**
     * Returns a Configuration orientation constant taken from this context's current resources.
     */
    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public boolean isLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isAlarmServiceRunning() {
        return isServiceRunning(AlarmService.class);
    }

    @SuppressLint("NewApi")
    public boolean hasVibrator2() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator.hasVibrator();
    }

    public boolean isSkinLogSent() {
        return prefs.getBoolean("skin_log_send_flag", false);
    }

    /**
     * setClockConfig clears this flag, so each change of clock configuration marks the skin report
     * as not yet sent.
     */
    public void setSkinLogSent() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("skin_log_send_flag", true);
        editor.commit();
    }

    public void clearSkinLogSent() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("skin_log_send_flag", false);
        editor.commit();
    }

    /**
     * From API 20 on, the screen counts as on when any display reports a state other than
     * STATE_OFF, so doze and other non-off states count as on. Older devices use
     * PowerManager.isScreenOn. Both paths use the application context, not the one held by this
     * instance.
     */
    public boolean isScreenOn2() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) ClockApplication.getAppContext().getSystemService(Context.DISPLAY_SERVICE);

            result = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    result = true;
                    break;
                }
            }
        } else {
            PowerManager pm = (PowerManager) ClockApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
            result = pm.isScreenOn();
        }
        return result;
    }

    /**
     * Debug builds always report due. Otherwise the refresh is due once more than a day
     * (86,400,000 ms) has passed since the time stored by setAdsRefreshTime. A missing timestamp
     * reads as 0, so the first check after install is due.
     */
    public boolean isAdsRefreshDue() {
        return Const.DEBUG ||
                System.currentTimeMillis() - prefs.getLong("ads_rc_updated_ts_new", 0) > (Const.DEBUG ? 10 * 60 * 1000 : AlarmManager.INTERVAL_DAY);
    }

    /**
     * The stored value is an index from 0 to 3 that matches getRotationLabel.
     */
    public int getRotation() {
        return getInt("settings_adv_rotation", 0);
    }

    /**
     * Labels are built in index order, so a position in this array equals the value passed to
     * setRotation.
     */
    public CharSequence[] getRotationLabels() {
        return new CharSequence[]{
                getRotationLabel(0),
                getRotationLabel(1),
                getRotationLabel(2),
                getRotationLabel(3)
        };
    }

    public boolean isCheckGoToSleep() {
        return getFlag("settings_adv_check_goto_sleep", true);
    }

    public boolean isSavePixel() {
        return getFlag("settings_adv_save_pixel", true);
    }

    public int getSnoozeDuration() {
        return getInt("kd_snooze_duration", 10);
    }

    /**
     * Stores an index, not minutes; default 0 means 10 minutes under getMinutesForIndex.
     */
    public int getBatteryLockPrevention() {
        return getInt("kd_prevent_locking_battery", 0);
    }

    /**
     * Default 6 has no minute value in getMinutesForIndex and matches the "always" entry of
     * getRepeatLabel.
     */
    public int getPowerLockPrevention() {
        return getInt("kd_prevent_locking_power", 6);
    }

    public boolean isShowSeconds() {
        return getFlag("kd_show_seconds", true);
    }

    public boolean isAutorun() {
        return getFlag("settings_adv_autorun", false);
    }

    /**
     * With the default to-hour of 8, the default autorun window runs from 20:00 to 08:00 and
     * crosses midnight.
     */
    public int getAutorunFromHour() {
        return getInt("settings_adv_autorun_from_hour", 20);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString2(String key, String def) {
        return prefs.getString(key, def);
    }

    public ArrayList<Integer> getIntList(String key, ArrayList<Integer> defValues) {
        return getIntList(key, defValues, false);
    }

    /**
     * Splits the stored string on commas and trims each piece. Blank pieces are skipped, and
     * pieces that do not parse are logged and skipped. With checkUnique, repeats after the first
     * are dropped and the first-seen order is kept. For example, "3,5,,3,x" gives [3,5,3], or
     * [3,5] with checkUnique. A stored value with no numbers gives an empty list, not defValues.
     */
    public ArrayList<Integer> getIntList(String key, ArrayList<Integer> defValues, boolean checkUnique) {
        ArrayList<Integer> result = new ArrayList<>();
        String values = getString2(key, null);
        if (values != null) {
            ArrayList<String> array = new ArrayList<>(Arrays.asList(values.split(",")));
            int v;
            for (String s : array) {
                if (s.trim().length() > 0) {
                    try {
                        v = Integer.parseInt(s.trim());
                        if (checkUnique && result.contains(v)) {
                            continue;
                        }
                        result.add(v);
                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        } else {
            // Only a missing key returns defValues, and it returns that same list instance, not a
            // copy.
            result = defValues;
        }

        return result;
    }

    /**
     * getBrightness reads this back as a percentage; storing a negative value makes getBrightness
     * fall back to the system brightness.
     */
    public void setBrightness(float val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("settings_br_value", val);
        editor.commit();
    }

    public void setSleepTimerHour(int hour) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sleep_timer_hour", hour);
        editor.commit();
    }

    /**
     * Reports the permission event before storing the flag under the permissionKey form of the id.
     */
    public void setPermission(int pid, boolean value) {
        FacebookEvents.reservedPermission(pid, value);
        putFlag(permissionKey(pid), value);
    }

    public void setWeatherUpdateTime(long ts) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_weather_update_ts", ts);
        editor.commit();
    }

    public void setSleepTimerWhiteNoise(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sleep_timer_white_noise", val);
        editor.commit();
    }

    /**
     * Power and battery intervals use separate keys; getNightstandInterval falls back to the
     * matching lock-prevention index while a key is unset.
     */
    public void setNightstandInterval(boolean power, int interval) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(power ? "settings_adv_nightstand_power_interval" : "settings_adv_nightstand_battery_interval", interval);
        editor.commit();
    }

    /**
     * Matches by fully qualified class name against each service the ActivityManager lists,
     * stopping at the first match; false when none matches.
     */
    public boolean isServiceRunning(Class<?> cls) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public boolean getFlag(String key) {
        return getFlag(key, false);
    }

    public boolean getFlag(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Writes false rather than removing the key, so contains("INSTALL_SOURCE") stays true
     * afterwards.
     */
    public void clearInstallSource() {
        putFlag("INSTALL_SOURCE", false);
    }

    public int getAutorunFromMinute() {
        return getInt("settings_adv_autorun_from_min", 0);
    }

    public int getAutorunToHour() {
        return getInt("settings_adv_autorun_to_hour", 8);
    }

    public int getAutorunToMinute() {
        return getInt("settings_adv_autorun_tto_min", 0);
    }

    /**
     * Formats the millisecond value from getAutorunFromTime, so the text follows the stored hour
     * and minute.
     */
    public String getAutorunFromText() {
        return TimeUtils.formatTime(getAutorunFromTime());
    }

    public String getAutorunToText() {
        return TimeUtils.formatTime(getAutorunToTime());
    }

    /**
     * Writing false means a later isNormalActivityFinish reports an abnormal finish unless
     * logNormalActivityFinish runs in between.
     */
    public void resetNormalActivityFinish() {
        AppLog.logDebug("activity_normal_finish", "resetNormalActivityFinish");
        putFlag("activity_normal_finish", false);
    }

    public void logNormalActivityFinish() {
        AppLog.logDebug("activity_normal_finish", "logNormalActivityFinish");
        putFlag("activity_normal_finish", true);
    }

    public boolean isNormalActivityFinish() {
        //Normal behavior by default;
        boolean res = getFlag("activity_normal_finish", true);
        AppLog.logDebug("activity_normal_finish", "isNormalActivityFinish " + res);
        return res;
    }

    /**
     * Takes the Calendar returned by TimeUtils.getCalendar and replaces only the hour and minute;
     * every other field, including seconds and milliseconds, stays as that calendar holds it.
     */
    public long getAutorunFromTime() {
        int fromHr = getAutorunFromHour();
        int fromMin = getAutorunFromMinute();
        Calendar cFrom = TimeUtils.getCalendar();
        cFrom.set(Calendar.HOUR_OF_DAY, fromHr);
        cFrom.set(Calendar.MINUTE, fromMin);
        return cFrom.getTimeInMillis();
    }

    public long getAutorunToTime() {
        int toHr = getAutorunToHour();
        int toMin = getAutorunToMinute();
        Calendar cTo = TimeUtils.getCalendar();
        cTo.set(Calendar.HOUR_OF_DAY, toHr);
        cTo.set(Calendar.MINUTE, toMin);
        return cTo.getTimeInMillis();
    }

    /**
     * When to is earlier than from, the window crosses midnight and one end is shifted by a day.
     * Example window 20:00 to 08:00: at 06:00, to is still ahead, so from moves back to yesterday
     * 20:00 and the result is true. At 22:00, to has passed, so it moves to tomorrow 08:00 and the
     * result is true. At 12:00, to also moves to tomorrow, but 12:00 is before 20:00, so the
     * result is false. Equal from and to always gives false.
     */
    public boolean isAutorunActive() {
        boolean result = false;
        if (isAutorun()) {
            long now = System.currentTimeMillis();
            long from = getAutorunFromTime();
            long to = getAutorunToTime();

            if (from != to) {
                if (to < from && to > now) {
                    AppLog.logDebug("AUTOSTART", "DEC FROM");
                    from -= AlarmManager.INTERVAL_DAY;
                } else if (to < from && to < now) {
                    AppLog.logDebug("AUTOSTART", "INC TO");
                    to += AlarmManager.INTERVAL_DAY;
                }
                AppLog.logDebugFormat("AUTOSTART", "FROM: %s", TimeUtils.formatDateTime(from));
                AppLog.logDebugFormat("AUTOSTART", "TO: %s", TimeUtils.formatDateTime(to));
                AppLog.logDebugFormat("AUTOSTART", "NOW: %s", TimeUtils.formatDateTime(now));

                // Both ends are inclusive. When now equals to exactly in a midnight-crossing
                // window, neither shift applies and from is still after to, so the result is
                // false.
                result = (now >= from && now <= to);
            }
        } else {
            AppLog.logDebug("AUTOSTART", "Disabled");
        }
        return result;
    }

    public boolean isLocationPermissionApplied() {
        return getFlag("apply_location_permission", false);
    }

    public int getLaunchCount() {
        return getInt("app_clean_launches", 0);
    }

    /**
     * Reads the count and writes it back plus one, as two separate steps.
     */
    public void incrementLaunchCount() {
        putInt("app_clean_launches", getLaunchCount() + 1);
    }

    public int getSaveAttempts() {
        return getInt("alarm_save_attempt", 0);
    }

    public long getSaveAttemptId() {
        return getLong("alarm_save_attempt_id", 0);
    }

    public void incrementSaveAttempts() {
        putInt("alarm_save_attempt", getSaveAttempts() + 1);
    }

    public boolean isPrealarmUsed() {
        return getFlag("use_prealarm_option", false);
    }

    public void setPrealarmUsed() {
        putFlag("use_prealarm_option", true);
    }

    public boolean isSleepTimerUsed() {
        return getFlag("use_sleep_timer_option", false);
    }

    public void setSleepTimerUsed() {
        putFlag("use_sleep_timer_option", true);
    }

    public boolean isLongSessionRegistered() {
        return getFlag("is_long_session_registered", false);
    }

    public void setLongSessionRegistered() {
        putFlag("is_long_session_registered", true);
    }

    /**
     * A stored true is returned directly. Otherwise the result comes from whether the full-version
     * package is installed. The result is written when the key was never stored, or when it is
     * true. Once true has been stored, the package check no longer runs, so the result stays true.
     */
    public boolean isPaidVersion() {
        boolean flag = getFlag("has_paid_version", false);

        if (!flag) {
            flag = isFullVersionInstalled();
        }

        if (!prefs.contains("has_paid_version") || flag) { // Save the first time or when paid
            setPaidVersion(flag);
        }

        return flag;
    }

    /**
     * Checks the package through the application context rather than this instance's context.
     */
    private boolean isFullVersionInstalled() {
        return AppUtils.isPackageInstalled(ClockApplication.getAppContext(), "com.brivirel.myclock");
    }

    public boolean isInstallSourceSet() {
        return getFlag("INSTALL_SOURCE", false);
    }

    public void setInstallSource() {
        putFlag("INSTALL_SOURCE", true);
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero: 10 dp at 480 dpi gives 30 px, and 1.5
     * dp at 240 dpi gives 2.25, which becomes 2.
     */
    public int getDpToPx(float dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Undoes the registration made in the constructor; without this call, the observer stays
     * registered with the content resolver.
     */
    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    public void setSleepTimerMinute(int minute) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sleep_timer_minute", minute);
        editor.commit();
    }

    public void setPermission2(int pid, boolean value) {
        putFlag(permissionKeyAlt(pid), value);
    }

    /**
     * Stores the timestamp that isAdsRefreshDue compares against the current time.
     */
    public void setAdsRefreshTime(long ts) {
        putLong("ads_rc_updated_ts_new", ts);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Writes each value followed by a comma, so [1, 2] is stored as "1,2,", which getIntList reads
     * back as [1, 2].
     */
    public void putIntList(String key, ArrayList<Integer> value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            sb.append(value.get(i)).append(",");
        }
        putString(key, sb.toString());
    }

    /**
     * Commits first and then runs the switch, so the flag is already saved when the notification
     * changes. Only the notifications key has a side effect: false hides the shared notification
     * and true shows it. Every other key is only stored.
     */
    public void putFlag(String field, boolean value) {
        AppLog.logDebug("APP_SETTINGS", "CHECKED FIELD: " + field + " VALUE: " + value);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(field, value);
        edit.commit();

        switch (field) {
            case "settings_adv_notifies": {
                if (!value) {
                    ClockApplication.getSharedCache().hideNotification();
                } else {
                    ClockApplication.getSharedCache().showNotification();
                }
            }
            break;
        }
    }

    public void setSleepTimerRandomOrder(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sleep_timer_random_order", val);
        editor.commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Below Lollipop the result is always 1, whatever value is stored.
     */
    public int getTimePickerType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getInt("settings_adv_time_picker_type", 1) : 1;
    }

    /**
     * Reads the interval stored by setNightstandInterval for power or battery. While that key is
     * unset, it falls back to the lock-prevention index for the same source, for example 6 for
     * power by default.
     */
    public int getNightstandInterval(boolean power) {
        return prefs.getInt(power ? "settings_adv_nightstand_power_interval" : "settings_adv_nightstand_battery_interval",
                power ? getPowerLockPrevention() : getBatteryLockPrevention());
    }

    public void setSleepTimerSecond(int second) {
        putInt("sleep_timer_second", second);
    }

    public void setSaveAttemptId(long id) {
        putLong("alarm_save_attempt_id", id);
    }

    public long getWeatherUpdateTime() {
        return prefs.getLong("last_weather_update_ts", 0);
    }

    public void setCountdownHour(int hour) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countdown_timer_hour", hour);
        editor.commit();
    }

    public void setLicensed(boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gpfull_lc", val);
        editor.commit();

        checkLicense();
    }

    public int getSleepTimerHour() {
        return prefs.getInt("sleep_timer_hour", 0);
    }

    public void setCountdownMinute(int minute) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countdown_timer_minute", minute);
        editor.commit();
    }

    public void setAdjustLogSent(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("adjust_log_was_sended", flag);
        editor.commit();
    }

    public int getSleepTimerMinute() {
        return prefs.getInt("sleep_timer_minute", 14);
    }

    public void setCountdownSecond(int second) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countdown_timer_seconds", second);
        editor.commit();
    }

    public void setCheckGoToSleep(boolean flag) {
        putFlag("settings_adv_check_goto_sleep", flag);
    }

    public int getSleepTimerSecond() {
        return prefs.getInt("sleep_timer_second", 0);
    }

    public void setShowSeconds(boolean flag) {
        putFlag("kd_show_seconds", flag);
    }

    /**
     * Values above 30 are stored as 30; values of 30 or less, negatives included, are stored
     * unchanged.
     */
    public void setSleepTimerVolume(int volume) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sleep_timer_volume", volume > 30 ? 30 : volume);
        editor.commit();
    }

    public int getCountdownHour() {
        return prefs.getInt("countdown_timer_hour", 0);
    }

    public void setAutorun(boolean flag) {
        putFlag("settings_adv_autorun", flag);
    }

    /**
     * Unlike the sleep-timer volume, this value is stored without clamping.
     */
    public void setCountdownVolume(int vol) {
        AppLog.logDebug("SAVE_VOL_LOG", "SET: " + vol);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countdown_timer_volume", vol);
        editor.commit();
    }

    public int getCountdownMinute() {
        return prefs.getInt("countdown_timer_minute", 5);
    }

    public void setLocationPermission(boolean flag) {
        putFlag("apply_location_permission", flag);
    }

    /**
     * Also clears the skin-report flag, so the new configuration is reported again.
     */
    public void setClockConfig(int mask) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("clock_config", mask);
        editor.commit();

        clearSkinLogSent();
    }

    public int getCountdownSecond() {
        return prefs.getInt("countdown_timer_seconds", 0);
    }

    public int getCountdownMediaId() {
        return getInt("cd_timer_media_id", 1);
    }

    /**
     * Converts a nightstand index to seconds through getMinutesForIndex: index 2 gives 30 minutes,
     * which is 1800 seconds. Index 6 or any out-of-range index gives 0.
     */
    public int getSecondsForIndex(int index) {
        return getMinutesForIndex(index) * 60;
    }

    public int getSleepTimerVolume() {
        int volume = prefs.getInt("sleep_timer_volume", 30);
        // Clamps again on read, so a value above 30 that reached the key some other way still
        // comes back as 30.
        return volume <= 30 ? volume : 30;
    }

    /**
     * Indexes 0 to 5 map to 10, 20, 30, 40, 50 and 60 minutes. Every other index, including 6,
     * gives 0.
     */
    public int getMinutesForIndex(int index) {
        int minutes = 0;

        switch (index) {
            case 0:
                minutes = 10;
                break;
            case 1:
                minutes = 20;
                break;
            case 2:
                minutes = 30;
                break;
            case 3:
                minutes = 40;
                break;
            case 4:
                minutes = 50;
                break;
            case 5:
                minutes = 60;
                break;
        }

        return minutes;
    }

    public int getCountdownVolume() {
        int volume = prefs.getInt("countdown_timer_volume", 30);
        AppLog.logDebug("SAVE_VOL_LOG", "GET: " + volume);
        return volume;
    }

    /**
     * Inverse of getMinutesForIndex for the six listed minute counts; any other count, such as 45
     * or 0, maps to 6, the "always" index.
     */
    public int getIndexForMinutes(int counter) {
        int timerSkinIndex = 6;

        switch (counter) {
            case 10:
                timerSkinIndex = 0;
                break;
            case 20:
                timerSkinIndex = 1;
                break;
            case 30:
                timerSkinIndex = 2;
                break;
            case 40:
                timerSkinIndex = 3;
                break;
            case 50:
                timerSkinIndex = 4;
                break;
            case 60:
                timerSkinIndex = 5;
                break;
        }

        return timerSkinIndex;
    }

    public void setRotation(int value) {
        putInt("settings_adv_rotation", value);
    }

    public boolean isWhiteNoise() {
        return prefs.getBoolean("sleep_timer_white_noise", true);
    }

    /**
     * Ids 0 to 3 match the values stored by setRotation; any other id gives "-".
     */
    public String getRotationLabel(int id) {
        switch (id) {
            case 0:
                return context.getResources().getString(R.string.use_device_settings);
            case 1:
                return context.getResources().getString(R.string.settings_advanced_rotation_portrait);
            case 2:
                return context.getResources().getString(R.string.settings_advanced_rotation_landscape);
            case 3:
                return context.getResources().getString(R.string.settings_advanced_rotation_portrait_180);
            default:
                return "-";
        }
    }

    public boolean isRandomOrder() {
        return prefs.getBoolean("sleep_timer_random_order", false);
    }

    public int getClockConfig() {
        return prefs.getInt("clock_config", 5);
    }

    public boolean isPermissionGranted(int pid) {
        return getFlag(permissionKeyAlt(pid), false);
    }

    /**
     * The stored percentage is used when present. The default argument calls getBrightnessLevel on
     * every call, even when a value is stored. A negative or NaN result fails the ">= 0" test and
     * falls back to the system SCREEN_BRIGHTNESS value, scaled from 0 to 255 into a percentage:
     * 204 gives 80. If that setting is missing, the result is 80.
     */
    public float getBrightness() {
        float brightness = prefs.getFloat("settings_br_value", getBrightnessLevel(ClockApplication.getAppContext()));
        if (!(brightness >= 0)) {
            try {
                int brightnessInt = Settings.System.getInt(ClockApplication.getAppContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                brightness = (float) brightnessInt * 100f / 255f;
            } catch (Settings.SettingNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                brightness = 80;
            }
        }
        return brightness;
    }

    public void setSnoozeDuration(int value) {
        putInt("kd_snooze_duration", value);
    }

    public void setBatteryLockPrevention(int value) {
        // Takes minutes and stores an index: 30 is stored as 2, and 45, which is not in the table,
        // is stored as 6.
        putInt("kd_prevent_locking_battery", getIndexForMinutes(value));
    }

    public boolean isShowWeather() {
        return getFlag("settings_show_weather", true);
    }

    public void setPowerLockPrevention(int value) {
        putInt("kd_prevent_locking_power", getIndexForMinutes(value));
    }

    public boolean isShowWeatherMore() {
        return getFlag("settings_show_weather_more", true);
    }

    public boolean isShowSecondsSetting() {
        // Falls back to the kd_show_seconds flag when this key is unset.
        return getFlag("settings_show_seconds", isShowSeconds());
    }

    public boolean isShowWeekDay() {
        return getFlag("settings_show_week_day", true);
    }

    public boolean isUse24h() {
        // Falls back to the system 24-hour setting while the app has not stored its own choice.
        return getFlag("settings_use_24h", DateFormat.is24HourFormat(context));
    }

    public boolean isShowNextAlarm() {
        return getFlag("settings_next_alarm", true);
    }

    public boolean isMoveToChangeBrightness() {
        return getFlag("settings_move_to_change_br", true);
    }

    public boolean isShowFl() {
        return getFlag("settings_adv_fl", true);
    }

    /**
     * Indexes follow the same scheme as getMinutesForIndex, with 6 as the "always" entry.
     */
    public CharSequence[] getRepeatLabels() {
        return new CharSequence[]{
                getRepeatLabel(0),
                getRepeatLabel(1),
                getRepeatLabel(2),
                getRepeatLabel(3),
                getRepeatLabel(4),
                getRepeatLabel(5),
                getRepeatLabel(6)
        };
    }

    /**
     * Indexes 0 to 4 give minute plurals for 10 to 50, 5 gives a one-hour plural, 6 gives the
     * "always" string, and any other id gives "-".
     */
    public String getRepeatLabel(int id) {
        String repeatInfo;

        switch (id) {
            case 0:
                repeatInfo = context.getResources().getQuantityString(R.plurals.plurals_minute, 10, 10);
                break;
            case 1:
                repeatInfo = context.getResources().getQuantityString(R.plurals.plurals_minute, 20, 20);
                break;
            case 2:
                repeatInfo = context.getResources().getQuantityString(R.plurals.plurals_minute, 30, 30);
                break;
            case 3:
                repeatInfo = context.getResources().getQuantityString(R.plurals.plurals_minute, 40, 40);
                break;
            case 4:
                repeatInfo = context.getResources().getQuantityString(R.plurals.plurals_minute, 50, 50);
                break;
            case 5:
                repeatInfo = context.getResources().getQuantityString(R.plurals.plurals_hour, 1, 1);
                break;
            case 6:
                repeatInfo = context.getResources().getString(R.string.settings_advanced_night_stand_always);
                break;
            default:
                repeatInfo = "-";
        }

        return repeatInfo;
    }

    public void setPaidVersion(boolean flag) {
        putFlag("has_paid_version", flag);
    }

    public boolean isTablet() {
        return DeviceScreenHelper.isTablet(context);
    }

    /**
     * The ad banner shows in a free build until the ads are removed.
     */
    public boolean isBannerEnabled() {
        return Const.isFreeBuild() && !ClockApplication.getInstance().isAdFree();
    }

    /**
     * Forgets the card switches taken from the remote settings, so the next load sets them anew.
     */
    public void resetRemoteSettingsState() {
        prefs.edit().remove("card_nightstand").remove("card_sleeptimer").remove("card_gentleprealarm").commit();
    }

    /**
     * No setting asks the help screen to open on its "More" page, so it opens on "Help".
     */
    public static boolean shouldOpenMorePage() {
        return false;
    }

    /**
     * Its only job is to refresh the outer instance's locale when system settings change.
     */
    private class SettingsObserver extends ContentObserver {

        Context context;

        public SettingsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);

            AppLog.logDebug("ALARM_SETTINGS", "SELF_CHANGE: " + selfChange + " URI: " + uri.toString());

            // Runs for any change under Settings.System, not only locale changes, so the locale is
            // re-read often.
            locale = Locale.getDefault();
        }
    }
}
