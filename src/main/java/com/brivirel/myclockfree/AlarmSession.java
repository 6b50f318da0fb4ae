package com.brivirel.myclockfree;

import android.content.Context;
import android.os.PowerManager;

import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.notification.AlarmNotifier;

/**
 * A ringing alarm: from AlarmService's start to its end the screen is woken and kept on, and the
 * notification with Snooze and Stop shows.
 */
public class AlarmSession {
    private final Context context;
    private final AlarmNotifier notifier;
    private PowerManager.WakeLock wakeLock;

    public AlarmSession(Context context, AlarmNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    @SuppressWarnings("deprecation")
    public void start(PreAlarmAlarm alarm) {
        releaseWakeLock();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myclock:alarm");
        wakeLock.acquire();
        notifier.showAlarmEvent(alarm);
    }

    public void finish() {
        notifier.cancelAlarmEvent();
        releaseWakeLock();
    }

    /**
     * Lets the screen turn off again; the session itself goes on.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
