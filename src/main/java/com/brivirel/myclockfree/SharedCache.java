package com.brivirel.myclockfree;

import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.notification.AlarmNotifier;

/**
 * Holds the next scheduled alarm and keeps the ongoing next-alarm notification in step with it.
 */
public class SharedCache {
    private final AlarmNotifier notifier;
    private PreAlarmAlarm alarm;

    public SharedCache(AlarmNotifier notifier) {
        this.notifier = notifier;
    }

    public void cacheAlarm(PreAlarmAlarm alarm) {
        this.alarm = alarm;
        showNotification();
    }

    public void clear() {
        alarm = null;
        hideNotification();
    }

    /**
     * Shows the cached alarm; with none cached, or notifications off, the notification goes.
     */
    public void showNotification() {
        notifier.showNextAlarm(alarm);
    }

    public void hideNotification() {
        notifier.cancelNextAlarm();
    }
}
