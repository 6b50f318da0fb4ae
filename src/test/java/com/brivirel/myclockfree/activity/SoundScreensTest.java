/*
 * Robolectric tests for the sleep timer screen and the playlist screens, driving them against the
 * real SleepTimerService bound by the base class and the three device tracks it loads. One test
 * starts the timer, advances the main looper's clock and reads the countdown from the button text.
 * The other adds tracks through MusicActivity, feeds the picked ids back to SelectedMusicActivity,
 * then reorders them through the drag-sort list's drop listener and waits for the new order to be
 * stored.
 */
package com.brivirel.myclockfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer screen and its playlist screens. */
@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest extends ScreenTestBase {
    private final AppSettings settings = ClockApplication.getSharedStorage();

    @Test
    public void timerActivityStartsAndStopsTheSleepTimer() throws Exception {
        deviceMusic();
        // A countdown of 0 hours and 1 minute makes the remaining time readable as 00:5x after a
        // short advance.
        settings.setSleepTimerHour(0);
        settings.setSleepTimerMinute(1);
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // The screen loads its state off the main thread, so the looper runs before the button is
        // used.
        settle();
        Button start = timer.findViewById(R.id.startButton);
        start.performClick();
        assertTrue(sleepTimer.isRunning());
        // no track is chosen, so white noise plays
        assertTrue(((CheckBox) timer.findViewById(R.id.cbWhiteNoise)).isChecked());
        assertEquals(SleepTimerService.PlayType.WHITE_NOISE, sleepTimer.getPlayType());
        // Two seconds of looper time take the countdown from 01:00 into the 00:5x range the
        // pattern below accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The stop label comes from resources and is followed by the remaining time, for example
        // Stop (00:58).
        assertTrue(start.getText().toString().matches(timer.getString(R.string.btn_stop) + " \\(00:5\\d\\)"));

        // A second click on the same button stops the service and puts the start label back.
        start.performClick();
        assertFalse(sleepTimer.isRunning());
        assertEquals(timer.getString(R.string.btn_start), start.getText().toString());
    }

    @Test
    public void playlistScreensPickAndOrderTracks() throws Exception {
        deviceMusic();
        SelectedMusicActivity playlist = Robolectric.buildActivity(SelectedMusicActivity.class).setup().get();
        DragSortListView tracks = playlist.findViewById(R.id.dragSortListview);
        assertEquals(0, tracks.getAdapter().getCount());

        playlist.findViewById(R.id.btnAddTracks).performClick();
        ShadowActivity.IntentForResult add = shadowOf(playlist).getNextStartedActivityForResult();
        assertEquals(MusicActivity.class.getName(), add.intent.getComponent().getClassName());
        // The request code is checked because SelectedMusicActivity matches the result to it.
        assertEquals(4, add.requestCode);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, add.intent).setup().get();
        ListView all = music.findViewById(R.id.lvMusic);
        // Positions 0 and 2 with ids 101 and 103 are the first and third device tracks, Ann's
        // Morning and Bob's Night.
        all.performItemClick(null, 0, 101);
        all.performItemClick(null, 2, 103);
        // the ticked track plays through the sleep timer service until the screen closes
        Field player = SleepTimerService.class.getDeclaredField("trackPlayer");
        player.setAccessible(true);
        settle();
        assertTrue(((MediaPlayer) player.get(sleepTimer)).isPlaying());
        music.findViewById(R.id.btnAddSelected).performClick();
        assertTrue(music.isFinishing());
        // Closing the screen is expected to clear the service's player field.
        assertNull(player.get(sleepTimer));
        Intent picked = shadowOf(music).getResultIntent();
        // The ids come back in the order they were ticked.
        assertEquals(Arrays.asList(101, 103), picked.getIntegerArrayListExtra("intent_extra_ringtone_ids"));

        shadowOf(playlist).receiveResult(add.intent, Activity.RESULT_OK, picked);
        assertEquals(2, tracks.getAdapter().getCount());
        // Titles are shown as artist, a dash, then the track name.
        assertEquals("Ann - Morning", ((RingtoneInfo) tracks.getAdapter().getItem(0)).title);

        // a drag of the first track onto the second, as the list hands it to the screen
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(tracks)).drop(0, 1);
        // The new order is saved on an IO thread, so the store is polled until it holds 103 then
        // 101.
        await(() -> new SelectedMusicDao().getSelectedIds().equals(Arrays.asList(103, 101)));
        // The on-screen list must follow the stored order, so Bob's Night now comes first.
        assertEquals("Bob - Night", ((RingtoneInfo) tracks.getAdapter().getItem(0)).title);
    }
}
