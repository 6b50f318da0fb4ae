/*
 * Drives TimerService under Robolectric, with a shadowed main looper and shadowed media players,
 * and checks the countdown's time left, the foreground notification text, the listener events and
 * the ring at zero. setUp stores a sound id and a volume in the shared settings before it builds
 * the service, so the ring uses them. It also registers a listener that turns each callback into a
 * string in events, so tests can assert on the order of callbacks. Time moves only through
 * seconds(), which idles the looper, and each player the service makes lands in players through
 * the shadow's create listener.
 */
package com.brivirel.myclockfree.timers;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.service.TimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The countdown timer: start, time left, pause, resume, stop, and the ring at zero. */
@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener that recordPlayers installs; index 0 is the first player the
     * service makes, so an empty list means nothing was ever made to ring.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Callbacks in arrival order; time updates are logged as unpadded h:m:s, so zero logs as
     * "0:0:0".
     */
    private final List<String> events = new ArrayList<>();
    private ServiceController<TimerService> controller;
    private TimerService service;

    /** Half-second steps: one long step stalls the shadow of a looping player. */
    static void seconds(int n) {
        // Two 500 ms idles per second, so seconds(3) runs six idles and moves the looper clock
        // 3000 ms, running each tick that falls due in that span.
        for (int i = 0; i < 2 * n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Every player plays a one-second sound; the list holds each player the code makes. */
    static void recordPlayers(List<ShadowMediaPlayer> players) {
        recordPlayers(players, 1000);
    }

    /**
     * Every data source reports a sound of the given length in milliseconds, with a preparation
     * delay of 0.
     */
    static void recordPlayers(List<ShadowMediaPlayer> players, int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Before
    public void setUp() {
        // a long sound: the shadow of a looping player can stall the clock at the loop's end
        recordPlayers(players, 600_000);
        // Written before the service is built, so the ring plays sound id 3; the second test makes
        // that same sound fail to load.
        AppSettings settings = ClockApplication.getSharedStorage();
        settings.putInt("cd_timer_media_id", 3);
        settings.setCountdownVolume(70);
        // create() runs only onCreate; tests start countdowns by direct calls and send start
        // commands only for notification actions.
        controller = Robolectric.buildService(TimerService.class).create();
        service = controller.get();
        service.addListener(new TimerService.TimerListener() {
            public void onCountdownStarted() { events.add("started"); }
            public void onPaused() { events.add("paused"); }
            public void onReset() { events.add("reset"); }
            // Reads the countdown inside the callback, so the logged number is the elapsed count
            // at the moment of cancel.
            public void onCancelled() { events.add("cancelled " + service.getCountdown().getElapsedSeconds()); }
            public void onStopped() { events.add("stopped"); }
            public void onTimerFinished() { events.add("finished"); }
            public void onAlarmStarted() { events.add("ringing"); }
            public void onTimeUpdated(int h, int m, int s) { events.add(h + ":" + m + ":" + s); }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        app.getDataStore().close();
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void countsDownPausesResumesAndRingsUntilSilenced() {
        // setTimerDuration only stores 65 seconds; resetCountdown starts the count, and the first
        // second counts at once, so 01:04 shows before any time passes.
        service.setTimerDuration(65);
        service.resetCountdown();
        assertTrue(service.isCountingDown());
        assertEquals("01:04", service.getCountdown().getRemainingFormatted());
        seconds(2);
        assertEquals("01:02", service.getCountdown().getRemainingFormatted());
        assertEquals("01:02", shadowOf(notification()).getContentText());

        // the notification's Pause and Resume actions
        controller.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_PAUSE)).startCommand(0, 1);
        // Paused for five seconds with the looper running: the count stays at 62 seconds, and
        // isCountingDown still holds true, so a pause is not a stop.
        seconds(5);
        assertTrue(service.isCountingDown());
        assertEquals(62, service.getCountdown().getRemainingMinutes() * 60 + service.getCountdown().getRemainingSeconds());
        // the ticker counts its first second at once, on start as on resume
        controller.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_RESUME)).startCommand(0, 2);
        // Resume counts a second at once, taking 62 seconds to 61.
        assertEquals("01:01", service.getCountdown().getRemainingFormatted());
        // Sixty seconds take 01:01 to 00:01, and no player has been made yet, so nothing rings
        // early.
        seconds(60);
        assertEquals("00:01", service.getCountdown().getRemainingFormatted());
        assertTrue(players.isEmpty());

        seconds(1);
        // The last four events are the zero tick, then finish, ring start and reset, in that
        // order; on failure the message prints the whole log.
        assertTrue(events.toString(), events.subList(events.size() - 4, events.size()).toString().equals("[0:0:0, finished, ringing, reset]"));
        assertTrue(service.isPlaying());
        assertFalse(service.isCountingDown());
        ShadowMediaPlayer ring = players.get(0);
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.brivirel.myclock/2131689473")), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        // The stored volume of 70 becomes a player volume of 0.7.
        assertEquals(0.7f, ring.getLeftVolume(), 0.001f);
        seconds(30);
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        // Thirty seconds later the ring still plays, and the notification shows the full 01:05
        // with "done".
        assertEquals("01:05 done", shadowOf(notification()).getContentText());

        // stopPlayer puts the player in the END state, ends the service's activity, fires
        // onStopped last and takes away the foreground notification.
        service.stopPlayer();
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        assertFalse(service.isActive());
        assertEquals("stopped", events.get(events.size() - 1));
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aSoundThatCannotPlayRingsTheFirstPreset() {
        // Loading the stored sound id 3 now throws, so the ring has to fall back to preset 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneCatalog.getSoundById(3).uri), new IOException("unreadable"));
        service.setTimerDuration(2);
        service.resetCountdown();
        seconds(3);
        // The last player made is the fallback; the one that failed was made before it.
        ShadowMediaPlayer ring = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, RingtoneCatalog.getPresetById(1).uri), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
    }

    @Test
    public void stoppingBeforeZeroCancelsWithoutRinging() {
        service.setTimerDuration(10);
        service.resetCountdown();
        seconds(3);
        controller.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_STOP)).startCommand(0, 1);
        assertFalse(service.isActive());
        // After three seconds of a 10-second timer the elapsed count is 4, because the first
        // second counts at once.
        assertTrue(events.toString(), events.contains("cancelled 4"));
        // Twenty more seconds go past the old end without any player being made, and the cleared
        // countdown formats as an empty string.
        seconds(20);
        assertTrue(players.isEmpty());
        assertEquals("", service.getCountdown().getRemainingFormatted());
    }
}
