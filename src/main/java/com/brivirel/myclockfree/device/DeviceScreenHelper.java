/*
 * Keeps one lazily built helper that reads the default display's real pixel size and density,
 * records the manufacturer, and wraps AudioManager volume calls for the alarm and music streams.
 * The static savedVolumes map holds the last volume of each stream that was not at its maximum.
 * setVolume snapshots both streams through saveVolumes before it changes anything, so a later
 * restoreVolume can return a stream to that snapshot. Tablet and right-to-left checks are static
 * and need no instance. getDeviceInfo builds a plain-text block of app and OS details.
 */
package com.brivirel.myclockfree.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.support.Manufacturer;
import com.brivirel.myclockfree.utils.AppLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class DeviceScreenHelper {

    /**
     * Keyed by AudioManager stream constants and shared across all callers; the constructor seeds
     * alarm and music with 0, which restoreVolume treats as nothing saved.
     */
    public static HashMap<Integer, Integer> savedVolumes = new HashMap<>();
    private static DeviceScreenHelper instance;
    private final Display display;
    private final DisplayMetrics displayMetrics;
    private Point screenSize;
    private float screenWidthDp;
    private float screenHeightDp;
    private Manufacturer manufacturer;

    /**
     * Order matters here: display and displayMetrics must be set before getRealScreenSize runs and
     * before the pixel sizes are divided by density.
     */
    private DeviceScreenHelper() {
        super();
        Context context = ClockApplication.getAppContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        detectManufacturer();

        screenSize = getRealScreenSize();
        // Pixels divided by density give dp; for example, 1080 px at density 3.0 gives 360 dp.
        screenWidthDp = screenSize.x / displayMetrics.density;
        screenHeightDp = screenSize.y / displayMetrics.density;

        savedVolumes.put(AudioManager.STREAM_ALARM, 0);
        savedVolumes.put(AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Builds the helper on the first call and returns that same object on every later call.
     */
    public static DeviceScreenHelper getInstance() {
        if (instance == null) {
            instance = new DeviceScreenHelper();
        }

        return instance;
    }

    /**
     * Masks screenLayout down to its size bits; LARGE or XLARGE count as tablet, while SMALL,
     * NORMAL or undefined do not.
     */
    public static boolean isTablet(Context context) {
        boolean isXLargeScreen = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean isLargeScreen = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return isXLargeScreen || isLargeScreen;
    }

    /**
     * Direction is judged from the first character of the locale's display name, so that name must
     * be non-empty; Hebrew letters report RIGHT_TO_LEFT and Arabic letters report
     * RIGHT_TO_LEFT_ARABIC.
     */
    private static boolean isRtlLocale(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static boolean isRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    @SuppressLint("NewApi")
    private Point getRealScreenSize() {
        Point pt = new Point();
        // Below API 17 the raw size comes from getRawWidth and getRawHeight through reflection,
        // and any reflection failure is rethrown unchecked; from API 17, getRealSize reports the
        // full display including system decorations.
        if (Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                pt.x = (Integer) mGetRawW.invoke(display);
                pt.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (Build.VERSION.SDK_INT > 16) {
            display.getRealSize(pt);
        } else {
            pt.x = display.getWidth();
            pt.y = display.getHeight();
        }

        return pt;
    }

    private void detectManufacturer() {

        // The name is lower-cased with Locale.ENGLISH and matched as a substring, so "Samsung" or
        // "SAMSUNG Electronics" both map to SAMSUNG.
        if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("samsung")) {
            manufacturer = Manufacturer.SAMSUNG;
        } else if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("amazon")) {
            manufacturer = Manufacturer.AMAZON;
        } else {
            manufacturer = Manufacturer.UNKNOWN;
        }
    }

    public void setMaxVolume(int streamType) {
        AppLog.logDebugFormat("SOUND_LOG", "SET MAX: STREAM %d", streamType);
        // setVolume snapshots the current levels before raising the stream to its maximum, so the
        // level before the raise can be restored later.
        setVolume(streamType, getMaxVolume(streamType));
    }

    public void setVolume(int streamType, int volume) {
        // The snapshot is taken before the change so it holds the pre-change level; the
        // AudioManager call is skipped when the stream is already at the requested volume, and
        // flags 0 show no volume UI.
        saveVolumes();

        if (getVolume(streamType) != volume) {
            AppLog.logDebugFormat("SOUND_LOG", "SET: STREAM %d, VOLUME %d", streamType, volume);
            AudioManager audio = (AudioManager) ClockApplication.getAppContext().getSystemService(Context
                    .AUDIO_SERVICE);
            audio.setStreamVolume(streamType, volume, 0);
        }
    }

    public String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n\n--------\n");
        builder.append("App version: ").append("2.39").append(" (").append(150).append(")").append("\n");
        builder.append("OS Version: ").append(System.getProperty("os.version")).append(" [").append(Build.VERSION.INCREMENTAL).append("]").append("\n");
        builder.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("OS API Level: ").append(Build.VERSION.SDK_INT).append("\n");
        builder.append("Device: ").append(Build.DEVICE).append(" [").append(Build.MANUFACTURER).append("]").append("\n");
        builder.append("Model: ").append(Build.MODEL).append(" [").append(Build.PRODUCT).append("]");

        return builder.toString();
    }

    public void restoreVolume(int streamType) {
        // Restores only when a saved value exists, is above 0 and differs from the maximum; for
        // example, saved 5 with max 15 sets 5, while saved 0 leaves the stream as it is.
        if (savedVolumes.containsKey(streamType) &&
                savedVolumes.get(streamType) > 0 &&
                savedVolumes.get(streamType) != getMaxVolume(streamType)) {
            setVolume(streamType, savedVolumes.get(streamType));
        }
    }

    public int getScreenHeight() {
        return screenSize.y;
    }

    public int getVolume(int streamType) {
        AudioManager audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(Context
                .AUDIO_SERVICE);

        return audioManager.getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        AudioManager audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(Context
                .AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(streamType);

        AppLog.logDebugFormat("SOUND_LOG", "STREAM %d, MAX VOLUME %d", streamType, max);
        return max;
    }

    /**
     * Streams already at their maximum are not recorded, so repeated setMaxVolume calls keep the
     * earlier level: an alarm at 4 of 7 saves 4 and goes to 7, and a second call sees 7 as the
     * maximum and keeps 4.
     */
    public void saveVolumes() {
        if (!isVolumeMax(AudioManager.STREAM_MUSIC)) {
            savedVolumes.put(AudioManager.STREAM_MUSIC, getVolume(AudioManager.STREAM_MUSIC));
        }
        if (!isVolumeMax(AudioManager.STREAM_ALARM)) {
            savedVolumes.put(AudioManager.STREAM_ALARM, getVolume(AudioManager.STREAM_ALARM));
        }
    }

    public boolean isVolumeMax(int streamType) {
        // Each check also logs the maximum through getMaxVolume.
        return getVolume(streamType) == getMaxVolume(streamType);
    }
}
