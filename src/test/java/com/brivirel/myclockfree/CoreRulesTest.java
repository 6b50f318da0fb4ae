/*
 * Tests the app's shared helpers against the Robolectric application. Covered are the permission
 * and remote-settings flags in AppSettings, and the notifications that the cache, notifier and
 * alarm session post under ids 100 to 103. Also covered are the battery state read from the
 * battery broadcast, and the evening check that reminds when no alarm is set for tomorrow. Each
 * test closes the data store afterwards. checkAlarm and tapSourceOf read back what the code handed
 * to the AlarmManager and NotificationManager shadows.
 */
package com.brivirel.myclockfree;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmCheckScheduler;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.receiver.CheckNextAlarmReceiver;
import com.brivirel.myclockfree.utils.AppStateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the app's shared helpers carry. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private final AppSettings settings = ClockApplication.getSharedStorage();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void closeStore() {
        app.getDataStore().close();
    }

    @Test
    public void settingsKeepGrantsAndRefusalsApart() {
        // setPermission and setPermission2 keep separate flags for the same permission index; only
        // the second makes isPermissionGranted true.
        settings.setPermission(3, true);
        assertFalse("a grant is not a \"don't ask again\"", settings.isPermissionGranted(3));
        settings.setPermission2(3, true);
        assertTrue(settings.isPermissionGranted(3));

        // A fresh store counts as due, and a stored time of zero counts the same.
        assertTrue(settings.isAdsRefreshDue());
        settings.setAdsRefreshTime(System.currentTimeMillis());
        assertFalse("remote settings load once a day", settings.isAdsRefreshDue());
        settings.setAdsRefreshTime(0);
        assertTrue("and again after an update", settings.isAdsRefreshDue());
    }

    @Test
    public void nextAlarmNotificationFollowsTheSetting() {
        // Caching an active alarm is enough to post the next-alarm notification under id 100, and
        // toggling the flag removes and reposts it at once.
        ClockApplication.getSharedCache().cacheAlarm(new PreAlarmAlarm(Alarm.newBuilder().setHour(7).setActive(true).build()));
        assertNotNull(shadowOf(notifications).getNotification(100));
        settings.putFlag("settings_adv_notifies", false);
        assertNull(shadowOf(notifications).getNotification(100));
        settings.putFlag("settings_adv_notifies", true);
        assertNotNull(shadowOf(notifications).getNotification(100));
        // a later reminder leaves the tap of this one opening the alarm list
        ClockApplication.getAlarmNotifier().showNextDayAlarmCheck();
        assertEquals("alarm notification", tapSourceOf(100));
        // nor does a ringing alarm change the taps of the reminders
        PreAlarmAlarm ringing = new PreAlarmAlarm(Alarm.newBuilder().setHour(7).setActive(true).build());
        ClockApplication.getAlarmNotifier().showGotoSleepReminder(ringing);
        ClockApplication.getAlarmNotifier().showAlarmEvent(ringing);
        assertEquals("next day alarm check", tapSourceOf(101));
        assertEquals("go to sleep reminder", tapSourceOf(102));
    }

    /**
     * Reads the deep_link_source extra of the intent behind a posted notification's tap; the
     * notification must exist.
     */
    private String tapSourceOf(int notificationId) {
        return shadowOf(shadowOf(notifications).getNotification(notificationId).contentIntent).getSavedIntent().getStringExtra("deep_link_source");
    }

    @Test
    public void aRingingAlarmHoldsTheScreenUntilReleased() {
        // Starting a session takes a wake lock and posts notification 103. Releasing the lock
        // through the application leaves that notification in place; only finish removes it.
        AlarmSession session = ClockApplication.getAlarmSession();
        session.start(new PreAlarmAlarm(Alarm.newBuilder().setHour(7).setActive(true).build()));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertNotNull(shadowOf(notifications).getNotification(103));
        app.releaseWakeLock();
        assertFalse(lock.isHeld());
        session.finish();
        assertNull(shadowOf(notifications).getNotification(103));
    }

    @Test
    public void batteryStateComesFromTheBatteryBroadcast() {
        // Level 10 of scale 100 is 10 %, on no power source and discharging: low, not charging, no
        // status text.
        app.sendStickyBroadcast(battery(10, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertTrue(AppStateUtils.isLowBattery());
        assertFalse(AppStateUtils.getCurrentState());
        assertEquals("", AppStateUtils.getChargingStatus());
        // The same 10 % on AC power and charging flips all three answers.
        app.sendStickyBroadcast(battery(10, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        assertFalse("not low while charging", AppStateUtils.isLowBattery());
        assertTrue(AppStateUtils.getCurrentState());
        assertEquals("charging", AppStateUtils.getChargingStatus());
    }

    /**
     * Builds a battery intent for sticky broadcast; the scale is fixed at 100, so the level reads
     * as a percentage.
     */
    private static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void nextDayCheckRemindsOnlyWhenNoAlarmRingsTomorrow() {
        // Calendar numbers days from 1, Sunday, to 7, Saturday; only today is made a check day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        settings.putIntList("settings_adv_check_next_alarm_days", new ArrayList<>(Arrays.asList(today)));
        AlarmCheckScheduler check = new AlarmCheckScheduler();
        check.scheduleCheck();
        Calendar at = Calendar.getInstance();
        // The check alarm must fall today at 21:00 and still lie ahead.
        at.setTimeInMillis(checkAlarm().triggerAtTime);
        assertEquals(today, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

        // With no alarm stored, the check posts reminder 101.
        check.ensureCheckAlarm();
        assertNotNull(shadowOf(notifications).getNotification(101));
        notifications.cancelAll();
        // today % 7 + 1 is tomorrow's number: Tuesday 3 gives 4, and Saturday 7 gives 1, Sunday. A
        // repeating alarm on that day must silence the reminder.
        Alarm.newBuilder().setHour(7).setActive(true).setRepeatDays(new ArrayList<>(Arrays.asList(today % 7 + 1))).build().save();
        check.ensureCheckAlarm();
        assertNull(shadowOf(notifications).getNotification(101));
    }

    /**
     * Finds the scheduled alarm aimed at CheckNextAlarmReceiver, the same way weatherRefresh does
     * in ClockApplicationTest; null when none.
     */
    private ShadowAlarmManager.ScheduledAlarm checkAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = a.operation == null ? new Intent() : shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(CheckNextAlarmReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }
}
