/*
 * Robolectric tests of the sleep timer service. Each test records every media player created,
 * creates the service and logs its listener callbacks as strings in events. A test sets the sleep
 * timer options, may fill the music library and the selected playlist, starts the service and
 * moves time on with seconds(). It then checks which players are in the STARTED state, their data
 * source and left volume, the track title and the last events. Teardown destroys the service and
 * closes the data store.
 */
package com.brivirel.myclockfree.timers;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.service.SleepTimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brivirel.myclockfree.timers.TimerServiceTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer: white noise or the playlist, its volume and order, and the fade at the end. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerServiceTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private final AppSettings settings = ClockApplication.getSharedStorage();
    /**
     * Filled by TimerServiceTest.recordPlayers in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Holds state names, "h:m:s" time updates and track titles, in callback order.
     */
    private final List<String> events = new ArrayList<>();
    private ServiceController<SleepTimerService> controller;
    private SleepTimerService service;

    /** Puts tracks into the host's music library and lets the app read it; returns their ids. */
    static ArrayList<Integer> deviceMusic(ClockApplication app, String... titles) {
        // MediaStore.Audio.Media.EXTERNAL_CONTENT_URI lives under the "media" authority, so
        // inserts and queries on it reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<Integer> ids = new ArrayList<>();
        for (String title : titles) {
            ids.add(FakeMediaStore.addTrack(app, "Band", title));
        }
        // A row marked as not music, which query leaves out, so it never becomes a playable track.
        ContentValues ringtone = new ContentValues();
        ringtone.put("title", "Beep");
        ringtone.put("_data", "/system/beep.ogg");
        ringtone.put("is_music", 0);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
        // Reloaded after the inserts, so the catalog sees the new tracks.
        RingtoneCatalog.reloadMusic();
        // Ids come back in title order; on a fresh provider "One", "Two", "Three" get 101, 102,
        // 103.
        return ids;
    }

    @Before
    public void setUp() {
        // Called before the service is created, so the players it makes are captured as well.
        TimerServiceTest.recordPlayers(players);
        controller = Robolectric.buildService(SleepTimerService.class).create();
        service = controller.get();
        service.addListener(new SleepTimerService.SleepTimerListener() {
            public void onStarted() { events.add("started"); }
            public void onPaused() { events.add("paused"); }
            public void onStopped() { events.add("stopped"); }
            public void onFinished() { events.add("finished"); }
            public void onTimeUpdated(int h, int m, int s) { events.add(h + ":" + m + ":" + s); }
            public void onTrackChanged(RingtoneInfo track) { events.add(track.title); }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        app.getDataStore().close();
    }

    /** The players that sound now; a prepared player starts once the main looper runs. */
    private List<ShadowMediaPlayer> playing() {
        // Idling first lets a prepared player reach STARTED before the states are read.
        ShadowLooper.idleMainLooper();
        List<ShadowMediaPlayer> list = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) list.add(p);
        }
        return list;
    }

    private DataSource sound(String uri) {
        return DataSource.toDataSource(app, Uri.parse(uri));
    }

    @Test
    public void whiteNoiseLoopsAtItsVolumeAndFadesOutAtTheEnd() {
        settings.setSleepTimerWhiteNoise(true);
        settings.putInt("white_noise_id", 3);
        settings.setSleepTimerVolume(20);
        service.setDuration(60);
        service.start();
        assertEquals(SleepTimerService.PlayType.WHITE_NOISE, service.getPlayType());
        assertTrue(service.isPlaying());
        assertEquals(1, playing().size());
        // With white noise on, the player plays an app resource and not a library file.
        assertEquals(sound("android.resource://com.brivirel.myclock/2131689482"), playing().get(0).getDataSource());
        // A volume setting of 20 gives a player volume of 0.2, the setting read as a percentage.
        assertEquals(0.2f, playing().get(0).getLeftVolume(), 0.001f);

        seconds(30);
        assertEquals(1, playing().size());
        assertEquals(0.2f, playing().get(0).getLeftVolume(), 0.001f);
        // Together the waits come to 59 seconds of the 60 set, and by then the countdown has
        // reported 0:0:0 and finished.
        seconds(29);
        assertEquals("0:0:0", events.get(events.size() - 2));
        assertEquals("finished", events.get(events.size() - 1));
        assertFalse(service.isRunning());

        // The service no longer runs, yet the player keeps sounding and fading from 0.2: two
        // seconds on it is between 0.05 and 0.15, and three seconds later nothing plays and
        // "stopped" is the last event.
        seconds(2);
        float fading = playing().get(0).getLeftVolume();
        assertTrue("fading at " + fading, fading > 0.05f && fading < 0.15f);
        seconds(3);
        assertTrue(playing().isEmpty());
        assertEquals("stopped", events.get(events.size() - 1));
    }

    @Test
    public void aTrackThatCannotPlayIsSkipped() {
        new SelectedMusicDao().appendSelected(deviceMusic(app, "One", "Two"));
        // Setting the first track's source throws, so the service moves on to the second.
        ShadowMediaPlayer.addException(sound("/sdcard/Music/One.mp3"), new IOException("unreadable"));
        settings.setSleepTimerWhiteNoise(false);
        settings.setSleepTimerRandomOrder(false);
        service.setDuration(600);
        service.start();
        assertEquals(1, playing().size());
        assertEquals(sound("/sdcard/Music/Two.mp3"), playing().get(0).getDataSource());
        // Titles read "artist - title".
        assertEquals("Band - Two", service.getTrackTitle());
    }

    @Test
    public void playlistPlaysInStoredOrderAtItsVolumeAndGoesOn() {
        ArrayList<Integer> ids = deviceMusic(app, "One", "Two", "Three");
        // Stored order is Three, One, Two, the ids of the third, first and second titles, and
        // playback follows it instead of id order.
        new SelectedMusicDao().appendSelected(new ArrayList<>(Arrays.asList(ids.get(2), ids.get(0), ids.get(1))));
        settings.setSleepTimerWhiteNoise(false);
        settings.setSleepTimerRandomOrder(false);
        settings.setSleepTimerVolume(25);
        service.setDuration(3600);
        service.start();
        assertEquals(SleepTimerService.PlayType.TRACK, service.getPlayType());
        assertEquals(3, service.getTrackCount());
        assertEquals("Band - Three", service.getTrackTitle());
        assertEquals(sound("/sdcard/Music/Three.mp3"), playing().get(0).getDataSource());
        assertEquals(0.25f, playing().get(0).getLeftVolume(), 0.001f);

        // One simulated second on, the service has moved on to the next stored track by itself.
        seconds(1);
        assertEquals("Band - One", service.getTrackTitle());
        assertEquals(1, playing().size());
        // From One, next gives Two, next gives Three, previous gives Two and previous gives One
        // again.
        service.nextTrack();
        assertEquals("Band - Two", service.getTrackTitle());
        service.nextTrack();
        service.previousTrack();
        service.previousTrack();
        assertEquals("Band - One", service.getTrackTitle());

        service.togglePlayPause();
        assertTrue(service.isPaused());
        assertTrue(playing().isEmpty());
        // Paused for 120 seconds, the remaining minutes stay the same, so the countdown stops with
        // the music.
        int left = service.getTimer().getRemainingMinutes();
        seconds(120);
        assertEquals(left, service.getTimer().getRemainingMinutes());
        service.togglePlayPause();
        assertTrue(service.isPlaying());
        // Resuming plays the same track again.
        assertEquals(sound("/sdcard/Music/One.mp3"), playing().get(0).getDataSource());

        service.stop();
        assertTrue(playing().isEmpty());
        assertFalse(service.isRunning());
        assertEquals("stopped", events.get(events.size() - 1));
    }

    @Test
    public void randomOrderShufflesThePlaylist() {
        ArrayList<Integer> ids = deviceMusic(app, "A", "B", "C", "D", "E", "F");
        new SelectedMusicDao().appendSelected(ids);
        settings.setSleepTimerWhiteNoise(false);
        settings.setSleepTimerRandomOrder(true);
        service.setDuration(600);
        List<String> stored = Arrays.asList("Band - A", "Band - B", "Band - C", "Band - D", "Band - E", "Band - F");
        List<String> order = stored;
        // A shuffle of six can come out in stored order by chance, one time in 720, so up to ten
        // rounds are tried before the order counts as unshuffled.
        for (int round = 0; round < 10 && order.equals(stored); round++) {
            service.start();
            order = new ArrayList<>();
            for (int i = 0; i < stored.size(); i++) {
                order.add(service.getTrackTitle());
                service.nextTrack();
            }
            service.stop();
        }
        assertNotEquals(stored, order);
        // Comparing as sorted sets checks that the six stored titles all play, in whatever order.
        assertEquals(new java.util.TreeSet<>(stored), new java.util.TreeSet<>(order));
    }

    @Test
    public void stopIsAtOnceAndANewStartEndsAFade() {
        settings.setSleepTimerWhiteNoise(true);
        settings.setSleepTimerVolume(30);
        service.setDuration(5);
        service.start();
        // Stopping right after starting leaves no player, so stop does not fade.
        service.stop();
        assertTrue(playing().isEmpty());

        service.start();
        seconds(5);
        assertEquals("finished", events.get(events.size() - 1));
        seconds(3);
        // Three seconds after the end, the fade has brought the volume from 0.3 to below 0.15.
        assertTrue(playing().get(0).getLeftVolume() < 0.15f);
        service.setDuration(60);
        service.start();
        assertEquals(1, playing().size());
        // The new start leaves one player at the full 0.3, so the fading player is ended rather
        // than left playing beside it.
        assertEquals(0.3f, playing().get(0).getLeftVolume(), 0.001f);
        seconds(10);
        assertEquals(1, playing().size());
        // Ten seconds later the new run still plays, so the fade that was cut off did not stop it.
        assertTrue(service.isPlaying());
    }
}
