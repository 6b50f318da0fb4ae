/*
 * Robolectric tests that follow an alarm from its AlarmManager entry into AlarmService. Helpers
 * inherited from AlarmTestBase turn a scheduled entry into the intent it delivers (fire), start
 * the service on that intent (ring) and return the service's MediaPlayer (playerOf). The player's
 * shadow, the Vibrator, the notification manager and the next started activity are then checked. A
 * stored volume shows as a player volume fraction, so 70 becomes 0.7f; idle steps and a short real
 * sleep move the fade-in forward.
 */
package com.brivirel.myclockfree.alarm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.service.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm rings at its time, softly before it with the pre-alarm, and again after a snooze. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest extends AlarmTestBase {

    @Test
    public void ringsAtItsTimeWithSoundNotificationAndAlarmScreen() throws Exception {
        Alarm alarm = saveAlarmIn(120, Alarm.newBuilder().setRingtoneId(3).setVolume(70).setVibration(false));
        // The one scheduled entry must trigger at the alarm's next time.
        ShadowAlarmManager.ScheduledAlarm entry = alarmEntries().get(0);
        assertEquals(new PreAlarmAlarm(alarm).getNextTime(), entry.triggerAtTime);

        Intent start = fire(entry);
        assertEquals(alarm.getId(), start.getLongExtra("alarm_id", 0));
        AlarmService service = ring(start);

        MediaPlayer player = playerOf(service);
        assertTrue(player.isPlaying());
        assertEquals(sourceOf(RingtoneCatalog.getSoundById(3).uri), shadowOf(player).getDataSource());
        // Stored volume 70 becomes a left volume of 0.7f.
        assertEquals(0.7f, shadowOf(player).getLeftVolume(), 0.001f);
        // Notification 103 is shown while ringing and removed when the service is destroyed.
        assertNotNull("ringing notification", shadowOf(notifications).getNotification(103));

        // The alarm screen is started only after two idle steps; is_pre_alarm_id is false for the
        // main ring.
        idle(2);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), screen.getComponent().getPackageName());
        assertEquals(alarm.getId(), screen.getLongExtra("alarm_id", 0));
        assertFalse(screen.getBooleanExtra("is_pre_alarm_id", true));

        service.onDestroy();
        assertNull(shadowOf(notifications).getNotification(103));
    }

    @Test
    public void aSoundThatCannotPlayVibratesInstead() throws Exception {
        saveAlarmIn(120, Alarm.newBuilder().setRingtoneId(3).setVibration(false));
        // Preparing that sound's source now throws IOException, so the service keeps no player and
        // vibrates although vibration was off.
        ShadowMediaPlayer.addException(sourceOf(RingtoneCatalog.getSoundById(3).uri), new IOException("unreadable"));
        AlarmService service = ring(fire(alarmEntries().get(0)));

        assertNull(playerOf(service));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void fadeInRisesToTheAlarmVolumeAndKeepsRinging() throws Exception {
        Alarm alarm = saveAlarmIn(120, Alarm.newBuilder().setVolume(80));
        // Fade-in and pre-alarm are switched on and saved, and the service is started with an
        // intent that carries only the alarm id.
        alarm.setIncVolume(true);
        alarm.setPreAlarm(true);
        alarm.save();
        AlarmService service = ring(new Intent().putExtra("alarm_id", alarm.getId()));
        MediaPlayer player = playerOf(service);
        assertTrue("starts low", shadowOf(player).getLeftVolume() < 0.1f);

        idle(30);
        // After 30 idle steps the volume sits between 0.3f and 0.5f, on its way to 0.8f.
        float half = shadowOf(player).getLeftVolume();
        assertTrue(half > 0.3f && half < 0.5f);
        idle(40);
        // The real sleep lets wall-clock time pass as well as the looper steps before the final
        // check.
        Thread.sleep(1500);
        idle(1);
        assertTrue(player.isPlaying());
        // Fade-in ends at the stored volume: 80 gives 0.8f, and the player keeps playing.
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void preAlarmRingsSoftlyBeforeTheAlarm() throws Exception {
        Alarm alarm = saveAlarmIn(15, Alarm.newBuilder().setVolume(100));
        alarm.setPreAlarm(true);
        alarm.save();
        // The controller reloads after the pre-alarm flag is saved, so the schedule has two
        // entries.
        AlarmController.getInstance().reloadAlarms();
        PreAlarmAlarm expected = new PreAlarmAlarm(alarm);
        await(() -> alarmEntries().size() == 2);

        // The window from 30 and 20 minutes before has begun; the one from 10 minutes before is ahead.
        List<ShadowAlarmManager.ScheduledAlarm> entries = alarmEntries();
        // The first entry is 10 minutes (600,000 ms) before the ring.
        assertEquals(expected.getNextTime() - 10 * 60_000, entries.get(0).triggerAtTime);
        Intent start = fire(entries.get(0));
        assertTrue(start.getBooleanExtra("is_pre_alarm_id", false));

        MediaPlayer player = playerOf(ring(start));
        assertTrue(player.isPlaying());
        // The pre-alarm plays preset 6, not the alarm's own sound, and counts one attempt in the
        // store.
        assertEquals(sourceOf(RingtoneCatalog.getPresets().get(6).uri), shadowOf(player).getDataSource());
        assertEquals(1, new AlarmDao().getAlarmById(alarm.getId()).getPreAlarmAttempts());
        idle(30);
        // After 30 steps the volume stays at or below 0.05f, 5 % of the stored 100.
        assertTrue("5 % of the alarm volume in the second stage", shadowOf(player).getLeftVolume() <= 0.05f);
    }

    @Test
    public void snoozeRingsAgainAfterTheSnoozeTime() throws Exception {
        Alarm stored = saveAlarmIn(1, Alarm.newBuilder().setSnooze(10));
        AlarmService service = ring(fire(alarmEntries().get(0)));
        // The service is destroyed first, then snooze is called on the alarm re-read from the
        // store.
        service.onDestroy();
        settle();

        PreAlarmAlarm alarm = new AlarmDao().getAlarmById(stored.getId());
        long before = System.currentTimeMillis();
        alarm.snooze();
        assertFalse("a one-time alarm is off once snoozed", new AlarmDao().getAlarmById(stored.getId()).isActive());
        settle();

        // Exactly one entry remains: the snoozed ring.
        assertEquals(1, alarmEntries().size());
        ShadowAlarmManager.ScheduledAlarm again = alarmEntries().get(0);
        // The snooze time is bounded by the clock read before and after snooze(), each plus 10
        // minutes (600,000 ms).
        assertTrue(again.triggerAtTime >= before + 10 * 60_000 && again.triggerAtTime <= System.currentTimeMillis() + 10 * 60_000);
        Intent start = fire(again);
        assertEquals(stored.getId(), start.getLongExtra("alarm_id", 0));
        assertTrue(playerOf(ring(start)).isPlaying());
    }
}
