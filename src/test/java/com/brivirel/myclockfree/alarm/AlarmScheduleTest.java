/*
 * Tests of where alarms land in time: PreAlarmAlarm's next-time, snooze and pre-alarm computations
 * checked directly, and the system schedule rebuilt from broadcasts, fired entries and a dismissed
 * pre-alarm. A final case runs AlarmDatabaseHelper.onUpgrade on an in-memory table and reads the
 * row back as an Alarm. Times are in milliseconds from Calendar or System.currentTimeMillis,
 * compared against AlarmManager entries read through AlarmTestBase and Robolectric shadows.
 */
package com.brivirel.myclockfree.alarm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.AlarmDatabaseHelper;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.receiver.CheckNextAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where alarms land in time, and that the schedule outlives a reboot, a clock change and an update. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest extends AlarmTestBase {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000; the long literal keeps the product a
     * long.
     */
    private static final long DAY = 24 * 3600_000L;

    @Test
    public void alarmsSurviveARebootAndATimeChange() throws Exception {
        Alarm alarm = saveAlarmIn(90, Alarm.newBuilder());
        // The ring time is computed once; each broadcast must restore exactly this value.
        long ring = new PreAlarmAlarm(alarm).getNextTime();
        // Every entry is cancelled before each broadcast, so a system alarm clock that appears
        // afterwards can only come from that broadcast's handling.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // A reboot or a clock change leaves the system with no (or stale) entries.
            for (ShadowAlarmManager.ScheduledAlarm a : alarmEntries()) alarmManager.cancel(a.operation);
            assertNull(alarmManager.getNextAlarmClock());
            app.sendBroadcast(new Intent(action));
            await(() -> alarmManager.getNextAlarmClock() != null);
            // The action string is the assertion message, so a failure names which broadcast lost
            // the alarm.
            assertEquals(action, ring, alarmManager.getNextAlarmClock().getTriggerTime());
        }
    }

    @Test
    public void theNextDayCheckIsKeptWithNoAlarmAndReminds() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // With only today as a check day and no alarm stored, the boot broadcast must schedule a
        // CheckNextAlarmReceiver entry for 21:00 today.
        ClockApplication.getSharedStorage().putIntList("settings_adv_check_next_alarm_days", new ArrayList<>(Arrays.asList(today)));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> checkEntry() != null);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(checkEntry().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(today, at.get(Calendar.DAY_OF_WEEK));

        // Sending the entry's PendingIntent runs the check now; with no alarm tomorrow it posts
        // notification 101.
        checkEntry().operation.send();
        settle();
        assertNotNull("no alarm tomorrow", shadowOf(notifications).getNotification(101));
    }

    /**
     * Returns the first scheduled entry whose saved intent names CheckNextAlarmReceiver as its
     * component, or null when there is none; implicit intents have no component, hence the null
     * check.
     */
    private ShadowAlarmManager.ScheduledAlarm checkEntry() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(CheckNextAlarmReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void nextOccurrenceRollsOverDaysAndWeeks() {
        Calendar now = Calendar.getInstance();
        Calendar earlier = (Calendar) now.clone();
        // Two minutes ago: a one-time alarm at that clock time rings within the next day.
        earlier.add(Calendar.MINUTE, -2);
        Alarm oneTime = Alarm.newBuilder().setHour(earlier.get(Calendar.HOUR_OF_DAY)).setMinute(earlier.get(Calendar.MINUTE)).build();
        long next = new PreAlarmAlarm(oneTime).getNextTime();
        assertTrue("a time already gone today rings tomorrow", next > now.getTimeInMillis() && next <= now.getTimeInMillis() + DAY);

        int today = now.get(Calendar.DAY_OF_WEEK);
        Alarm weekly = Alarm.newBuilder().setHour(earlier.get(Calendar.HOUR_OF_DAY)).setMinute(earlier.get(Calendar.MINUTE))
                .setRepeatDays(new ArrayList<>(Arrays.asList(earlier.get(Calendar.DAY_OF_WEEK)))).build();
        next = new PreAlarmAlarm(weekly).getNextTime();
        assertTrue("its only day gone: a week later", next > now.getTimeInMillis() + 6 * DAY && next <= now.getTimeInMillis() + 7 * DAY);

        // Calendar days run 1 to 7, so Saturday (7) gives 7 % 7 + 1 = 1, Sunday, and Tuesday (3)
        // gives 4.
        int tomorrow = today % 7 + 1;
        weekly.setRepeatDays(new ArrayList<>(Arrays.asList(earlier.get(Calendar.DAY_OF_WEEK), tomorrow)));
        next = new PreAlarmAlarm(weekly).getNextTime();
        assertTrue("the nearest of its days", next > now.getTimeInMillis() && next <= now.getTimeInMillis() + DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        // Computed ring times fall on a whole minute.
        assertEquals(0, at.get(Calendar.SECOND));
    }

    @Test
    public void snoozeAndPreAlarmTimes() {
        PreAlarmAlarm alarm = new PreAlarmAlarm(Alarm.newBuilder().setHour(7).setMinute(0).setSnooze(15).build());
        long before = System.currentTimeMillis();
        // snooze(false) puts the snooze time 15 minutes (900,000 ms) after the call, bounded by
        // the clock read before and after it.
        alarm.snooze(false);
        assertTrue(alarm.getSnoozeTimestamp() >= before + 15 * 60_000 && alarm.getSnoozeTimestamp() <= System.currentTimeMillis() + 15 * 60_000);
        assertEquals("a pending snooze is the silent entry's time", alarm.getSnoozeTimestamp(), alarm.getSilentAlarmTime());

        Calendar at = Calendar.getInstance();
        // Two hours ahead, all three pre-alarm times are still in the future; a ring at 09:00
        // gives 08:30, 08:40 and 08:50, and the stage starts at 0.
        at.add(Calendar.HOUR_OF_DAY, 2);
        Alarm stored = Alarm.newBuilder().setHour(at.get(Calendar.HOUR_OF_DAY)).setMinute(at.get(Calendar.MINUTE)).build();
        stored.setPreAlarm(true);
        PreAlarmAlarm gentle = new PreAlarmAlarm(stored);
        long ring = gentle.getNextTime();
        assertEquals(Arrays.asList(ring - 30 * 60_000, ring - 20 * 60_000, ring - 10 * 60_000), gentle.getPreAlarmTimes());
        assertEquals(0, gentle.getPreAlarmStage());
    }

    @Test
    public void dismissInThePreAlarmWindowSkipsThatRing() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 15);
        // Today's ring: the test needs the window to lie within the day.
        org.junit.Assume.assumeTrue(at.get(Calendar.DAY_OF_WEEK) == today);
        Alarm stored = saveAlarmIn(15, Alarm.newBuilder().setRepeatDays(new ArrayList<>(Arrays.asList(today))));
        stored.setPreAlarm(true);
        stored.save();
        long ring = new PreAlarmAlarm(stored).getNextTime();
        AlarmController.getInstance().reloadAlarms();
        await(() -> alarmEntries().size() == 2);
        // The first entry is fired and the service destroyed, so the pre-alarm has run before the
        // dismiss.
        ring(fire(alarmEntries().get(0))).onDestroy();
        settle();

        new AlarmDao().getAlarmById(stored.getId()).dismiss();
        settle();
        // Dismissing in the window skips today's ring: the next one is 7 × 86,400,000 ms later.
        assertEquals("the same time a week later", ring + 7 * 24 * 3600_000L, alarmManager.getNextAlarmClock().getTriggerTime());
    }

    @Test
    public void alarmsStoredBeforeThePreAlarmSurviveTheUpdate() {
        // create(null) gives an in-memory database whose table has no dismiss type column.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE my_alarms (_id INTEGER PRIMARY KEY, active INTEGER, created INTEGER, updated INTEGER,"
                + " last_time INTEGER, hour INTEGER, min INTEGER, snooze INTEGER, snooze_ts INTEGER, ringtone_id INTEGER,"
                + " volume INTEGER, inc_volume INTEGER, vibration INTEGER, notes TEXT)");
        // Values follow the column order: hour 6, min 30, snooze 10, ringtone 2, volume 90 and the
        // note "Gym".
        old.execSQL("INSERT INTO my_alarms VALUES (4, 1, 1, 1, 0, 6, 30, 10, 0, 2, 90, 0, 1, 'Gym')");
        // Upgrading from 100 to 102 must keep the row readable as an Alarm, with dismiss type 0.
        new AlarmDatabaseHelper(app).onUpgrade(old, 100, 102);

        Cursor row = old.query("my_alarms", null, null, null, null, null, null);
        row.moveToFirst();
        Alarm alarm = new Alarm(row);
        old.close();
        assertEquals("Gym", alarm.getNotes());
        assertEquals(6, alarm.getHour());
        assertEquals(0, alarm.getDismissType());
    }
}
