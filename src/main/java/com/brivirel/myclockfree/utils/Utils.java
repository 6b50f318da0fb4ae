package com.brivirel.myclockfree.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;

/**
 * Helpers of the older screens, widgets and build configs.
 */
public class Utils {

    /**
     * In-app messages are promotions: they are shown only to users who have not removed the ads.
     */
    public static boolean isAppmessagesAllowed() {
        return !ClockApplication.getInstance().isAdFree();
    }

    /**
     * @return the day and time of the next alarm, or "" when no alarm is set
     */
    public static String getNextAlarmString(Context context) {
        PreAlarmAlarm alarm = new AlarmDao().findNextAlarm(false);
        return alarm == null ? "" : alarm.getDisplayDateTime();
    }

    /**
     * Nightstand mode: the screen stays on while the device is on power.
     */
    public static void ensureNightStandmode(Activity activity) {
        if (AppStateUtils.getCurrentState()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
