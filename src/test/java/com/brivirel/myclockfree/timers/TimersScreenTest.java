/*
 * Opens MainActivity with the extras that the timer notification sets, against timer and
 * sleep-timer services installed by TimerBindings. It checks what the timer, sleep-timer, noise
 * and playlist pages show and what the shadowed media players do. setUp records every player and
 * stores a 1:05 countdown before the services are installed, and open() builds the activity and
 * then settles. Time moves through TimerServiceTest.seconds, and playing() idles the looper before
 * it picks the players in the STARTED state. tap() replays the saved intent of a notification
 * action straight into the timer service's onStartCommand.
 */
package com.brivirel.myclockfree.timers;

import android.app.Notification;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.fragments.NoiseFragment;
import com.brivirel.myclockfree.fragments.SleepTimerFragment;
import com.brivirel.myclockfree.fragments.UserPlaylistFragment;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.mobeta.android.dslv.DragSortListView;
import android.support.v4.view.ViewPager;
import org.robolectric.util.ReflectionHelpers;
import java.util.Arrays;
import com.brivirel.myclockfree.fragments.TimerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.brivirel.myclockfree.timers.TimerServiceTest.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timers screen of the main activity, as the timer notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class TimersScreenTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private final AppSettings settings = ClockApplication.getSharedStorage();
    /**
     * Every player made during a test, whether started or not; playing() filters this list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Holds the timer and sleep-timer service objects whose listener lists, notifications and
     * state the tests read.
     */
    private TimerBindings services;
    /**
     * Null until open(); one test destroys the activity itself and sets this back to null, so
     * tearDown skips it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    static void settle() throws InterruptedException {
        // Three rounds of 500 ms of looper time plus 100 ms of real sleep: the looper runs the
        // posted work, and the sleep leaves real time for work off the main looper.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Default one-second sounds, recorded into this test's own list.
        TimerServiceTest.recordPlayers(players);
        // A stored countdown of 0:01:05, read when the services are installed; the ring test
        // overrides the minute and second before open().
        settings.setCountdownHour(0);
        settings.setCountdownMinute(1);
        settings.setCountdownSecond(5);
        services = TimerBindings.install(app);
    }

    /** Opens the main screen as the timer notification does: the timers show in its panel. */
    private void open() throws Exception {
        // The package's launch intent plus the notification's extras; setup() takes the activity
        // through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("deep_link_source", "timer notification").putExtra("intent_extra_open_timer_fragment", true)).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void tearDown() {
        // Skipped when a test never opened the screen or has already destroyed it.
        if (controller != null) controller.pause().stop().destroy();
        app.getDataStore().close();
    }

    private <T extends Fragment> View page(Class<T> cls) {
        // Searches the child fragments of the menu fragment, which hold the timer pages; the first
        // fragment of the class wins.
        for (Fragment f : activity.getMenuFragment().getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        // Fails the test, naming the class, when no such page is attached.
        throw new AssertionError(cls + " not shown");
    }

    private List<ShadowMediaPlayer> playing() {
        // Runs pending looper work first, so players that were just started or stopped show their
        // current state.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowMediaPlayer> list = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            // Prepared, paused and ended players are left out.
            if (p.getState() == ShadowMediaPlayer.State.STARTED) list.add(p);
        }
        return list;
    }

    private TextView timeLeft() {
        return activity.findViewById(R.id.textTimeLeft);
    }

    /** Taps an action of the timer's notification. */
    private void tap(int action) {
        // In these tests action 0 toggles the count: the first tap pauses it and the second
        // resumes it.
        Notification n = shadowOf(services.timer).getLastForegroundNotification();
        PendingIntent pi = n.actions[action].actionIntent;
        // Delivers the PendingIntent's saved intent directly, with startId 1, so no system
        // dispatch is involved.
        services.timer.onStartCommand(shadowOf(pi).getSavedIntent(), 0, 1);
    }

    @Test
    public void countdownShowsTheTimeLeftAndPausesResumesAndStops() throws Exception {
        open();
        Button start = page(TimerFragment.class).findViewById(R.id.startButton);
        start.performClick();
        // The Start button turns into Stop with the time left; 65 seconds shows 01:04, since the
        // first second counts at once.
        assertEquals("Stop (01:04)", start.getText().toString());
        seconds(2);
        assertEquals(View.VISIBLE, timeLeft().getVisibility());
        assertEquals("01:02", timeLeft().getText().toString());
        assertEquals("Stop (01:02)", start.getText().toString());

        tap(0);
        seconds(5);
        // Paused: five seconds later the time left still reads 01:02.
        assertEquals("01:02", timeLeft().getText().toString());
        tap(0);
        seconds(1);
        // Resume counts a second at once and one more second passes, taking 01:02 to 01:00.
        assertEquals("01:00", timeLeft().getText().toString());

        start.performClick();
        assertEquals("Start", start.getText().toString());
        assertEquals(View.GONE, timeLeft().getVisibility());
        // Seventy seconds after the stop, well past the old end, no player plays.
        seconds(70);
        assertTrue(playing().isEmpty());
    }

    @Test
    public void aClosedScreenLeavesNoListenerOnTheTimers() throws Exception {
        open();
        // Keeps the private listener lists themselves, so the checks after destroy see entries
        // removed from these same objects.
        List<?> timerListeners = ReflectionHelpers.getField(services.timer, "listeners");
        List<?> sleepTimerListeners = ReflectionHelpers.getField(services.sleepTimer, "listeners");
        assertFalse(timerListeners.isEmpty());
        assertFalse(sleepTimerListeners.isEmpty());
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(timerListeners.isEmpty());
        assertTrue(sleepTimerListeners.isEmpty());
    }

    @Test
    public void theEndedCountdownRingsUntilStopTimer() throws Exception {
        settings.setCountdownMinute(0);
        settings.setCountdownSecond(3);
        settings.putInt("cd_timer_media_id", 5);
        // A 3-second countdown with sound id 5 at volume 80, stored before the activity opens.
        settings.setCountdownVolume(80);
        open();
        page(TimerFragment.class).findViewById(R.id.startButton).performClick();
        // Leaving the timers panel does not stop the countdown in the service; nothing has rung
        // yet.
        activity.onBackPressed();
        assertTrue(playing().isEmpty());
        seconds(2);
        // Two seconds are enough to reach zero on a 3-second timer, since the first second counts
        // at once.
        assertEquals(1, playing().size());
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.brivirel.myclock/2131689477")), playing().get(0).getDataSource());
        assertEquals(0.8f, playing().get(0).getLeftVolume(), 0.001f);

        View overlay = activity.findViewById(R.id.overlayFragmentArea);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Button stop = null;
        // Keeps the last touchable Button in the overlay; the test expects it to be labelled Stop.
        for (View v : overlay.getTouchables()) {
            if (v instanceof Button) stop = (Button) v;
        }
        assertEquals("Stop", stop.getText().toString());
        // Stop silences the ring, ends the timer service and hides the overlay again.
        stop.performClick();
        assertTrue(playing().isEmpty());
        assertFalse(services.timer.isActive());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /**
     * Same search as page(), used for the pages opened inside the panel, such as the noise list
     * and the playlist.
     */
    private View child(Class<? extends Fragment> cls) {
        for (Fragment f : activity.getMenuFragment().getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls + " not shown");
    }

    @Test
    public void sleepTimerPlaysTheChosenNoiseAtItsVolumeAndFadesOut() throws Exception {
        // short enough to end before the clock face's first fade, whose animation moves the clock on
        settings.setSleepTimerHour(0);
        // A 20-second sleep timer, stored before the page reads it.
        settings.setSleepTimerMinute(0);
        settings.setSleepTimerSecond(20);
        open();
        View sleep = page(SleepTimerFragment.class);
        ((SeekBar) sleep.findViewById(R.id.sbVolume)).setProgress(12);
        // The volume of 12 is set before the sound picker opens; it later shows on the player as
        // 0.12.
        sleep.findViewById(R.id.pickFileSection).performClick();
        settle();
        ListView noises = child(NoiseFragment.class).findViewById(R.id.noiseList);
        assertEquals(4, noises.getCount());
        // Position 3 is the fourth of the four noises; clicking it stores id 4 and starts a
        // preview.
        noises.performItemClick(noises.getChildAt(3), 3, noises.getItemIdAtPosition(3));
        assertEquals(4, settings.getInt("white_noise_id", 0));
        DataSource rain = DataSource.toDataSource(app, Uri.parse("android.resource://com.brivirel.myclock/2131689484"));
        assertEquals(rain, playing().get(0).getDataSource());
        // Leaving the picker stops the preview.
        activity.onBackPressed();
        settle();
        assertTrue(playing().isEmpty());

        sleep = page(SleepTimerFragment.class);
        assertEquals("Rain", ((TextView) sleep.findViewById(R.id.selectedRington)).getText().toString());
        Button start = sleep.findViewById(R.id.startButton);
        start.performClick();
        seconds(1);
        // One second after start, 20 seconds read 00:18: the first second counts at once and one
        // more passes.
        assertEquals("Stop (00:18)", start.getText().toString());
        assertEquals("00:18", timeLeft().getText().toString());
        assertEquals(rain, playing().get(0).getDataSource());
        assertEquals(0.12f, playing().get(0).getLeftVolume(), 0.001f);

        // Steps a second at a time until the service reports it is no longer running, so the check
        // does not hang on the exact tick count.
        while (services.sleepTimer.isRunning()) {
            seconds(1);
        }
        assertEquals("Start", start.getText().toString());
        assertEquals(View.GONE, timeLeft().getVisibility());
        seconds(2);
        float fading = playing().get(0).getLeftVolume();
        // Two seconds after the end the noise still plays, below 0.1 but above zero, so it fades
        // rather than stops.
        assertTrue("fading at " + fading, fading > 0 && fading < 0.1f);
        seconds(4);
        // Four more seconds and the fade has ended the player.
        assertTrue(playing().isEmpty());
    }

    private ListView playlist() {
        return child(UserPlaylistFragment.class).findViewById(R.id.dragSortListview);
    }

    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter, not the child views, so rows that are off screen count
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((RingtoneInfo) list.getAdapter().getItem(i)).title);
        return titles;
    }

    @Test
    public void playlistFromDeviceMusicIsReorderedTrimmedAndPlayedInRandomOrder() throws Exception {
        // Three device tracks, which the later checks show listed as "Band - <title>" with files
        // at /sdcard/Music/<title>.mp3.
        SleepTimerServiceTest.deviceMusic(app, "Alpha", "Beta", "Gamma");
        open();
        page(SleepTimerFragment.class).findViewById(R.id.pickFileSection).performClick();
        settle();
        ((ViewPager) activity.findViewById(R.id.music_pages)).setCurrentItem(1);
        // Page 1 of the music pager holds the user playlist; there white noise is off and the
        // playlist starts empty.
        settle();
        assertFalse(settings.isWhiteNoise());
        assertEquals(0, playlist().getAdapter().getCount());

        child(UserPlaylistFragment.class).findViewById(R.id.addMusicFAB).performClick();
        settle();
        ListView music = activity.findViewById(R.id.lvMusic);
        assertEquals(Arrays.asList("Band - Alpha", "Band - Beta", "Band - Gamma"), titles(music));
        View add = activity.findViewById(R.id.btnAddSelected);
        // The add button stays hidden until a track is selected.
        assertEquals(View.GONE, add.getVisibility());
        // Each clicked track is previewed, so after three clicks the one playing is the last,
        // Gamma.
        for (int i = 0; i < 3; i++) music.performItemClick(music.getChildAt(i), i, music.getItemIdAtPosition(i));
        assertEquals(DataSource.toDataSource("/sdcard/Music/Gamma.mp3"), playing().get(0).getDataSource());
        // Adding the selection stops the preview and fills the playlist in list order.
        add.performClick();
        settle();
        assertTrue(playing().isEmpty());
        assertEquals(Arrays.asList("Band - Alpha", "Band - Beta", "Band - Gamma"), titles(playlist()));

        // a drag of the first track onto the last place, then the delete button of the first row
        DragSortListView.DropListener drop = ReflectionHelpers.getField(playlist(), "mDropListener");
        // drop(0, 2) moves the first row to the last place: Alpha, Beta, Gamma becomes Gamma,
        // Beta, Alpha.
        drop.drop(0, 2);
        settle();
        assertEquals(Arrays.asList("Band - Gamma", "Band - Beta", "Band - Alpha"), titles(playlist()));
        // Row 1 is now Beta; its delete button leaves Gamma and Alpha.
        playlist().getChildAt(1).findViewById(R.id.btnDeleteSelectedTrack).performClick();
        settle();
        assertEquals(Arrays.asList("Band - Gamma", "Band - Alpha"), titles(playlist()));

        activity.onBackPressed();
        settle();
        View sleep = page(SleepTimerFragment.class);
        // Back on the sleep page the label counts the two tracks, and the random-order section is
        // enabled.
        assertEquals("2 tracks selected", ((TextView) sleep.findViewById(R.id.selectedRington)).getText().toString());
        assertTrue(sleep.findViewById(R.id.random_section).isEnabled());
        sleep.findViewById(R.id.random_section).performClick();
        assertTrue(settings.isRandomOrder());
        Button start = sleep.findViewById(R.id.startButton);
        start.performClick();
        seconds(1);
        // The TRACK play type means the playlist is playing, not a noise.
        assertEquals(SleepTimerService.PlayType.TRACK, services.sleepTimer.getPlayType());
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.playerButtons).getVisibility());
        String title = ((TextView) sleep.findViewById(R.id.trackTitle)).getText().toString();
        assertTrue(title, title.equals("Band - Gamma") || title.equals("Band - Alpha"));
        // Random order may start with either track; substring(7) strips "Band - " to rebuild the
        // path, so "Band - Alpha" gives /sdcard/Music/Alpha.mp3.
        assertEquals(DataSource.toDataSource("/sdcard/Music/" + title.substring(7) + ".mp3"), playing().get(0).getDataSource());
        // A second click stops both playback and the timer.
        start.performClick();
        assertTrue(playing().isEmpty());
        assertEquals("Start", start.getText().toString());
    }
}
