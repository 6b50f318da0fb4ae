package com.brivirel.myclockfree.timers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.fragments.SleepTimerFragment;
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
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private TimerBindings services;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("EXP " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Before
    public void setUp() throws Exception {
        TimerServiceTest.recordPlayers(players);
        settings.setCountdownHour(0);
        settings.setCountdownMinute(1);
        settings.setCountdownSecond(5);
        services = TimerBindings.install(app);
    }

    /** Opens the main screen as the timer notification does: the timers show in its panel. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("deep_link_source", "timer notification").putExtra("intent_extra_open_timer_fragment", true)).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        app.getDataStore().close();
    }

    private <T extends Fragment> View page(Class<T> cls) {
        for (Fragment f : activity.getMenuFragment().getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls + " not shown");
    }

    private List<ShadowMediaPlayer> playing() {
        List<ShadowMediaPlayer> list = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) list.add(p);
        }
        return list;
    }

    private TextView timeLeft() {
        return activity.findViewById(R.id.textTimeLeft);
    }

    /** Taps an action of the timer's notification. */
    private void tap(int action) {
        Notification n = shadowOf(services.timer).getLastForegroundNotification();
        PendingIntent pi = n.actions[action].actionIntent;
        services.timer.onStartCommand(shadowOf(pi).getSavedIntent(), 0, 1);
    }

    @Test
    public void countdownShowsTheTimeLeftAndPausesResumesAndStops() throws Exception {
        open();
        Button start = page(TimerFragment.class).findViewById(R.id.startButton);
        start.performClick();
        assertEquals("Stop (01:04)", start.getText().toString());
        seconds(2);
        assertEquals(View.VISIBLE, timeLeft().getVisibility());
        assertEquals("01:02", timeLeft().getText().toString());
        assertEquals("Stop (01:02)", start.getText().toString());

        tap(0);
        seconds(5);
        assertEquals("01:02", timeLeft().getText().toString());
        tap(0);
        seconds(1);
        assertEquals("01:00", timeLeft().getText().toString());

        start.performClick();
        assertEquals("Start", start.getText().toString());
        assertEquals(View.GONE, timeLeft().getVisibility());
        seconds(70);
        assertTrue(playing().isEmpty());
    }

    @Test
    public void theEndedCountdownRingsUntilStopTimer() throws Exception {
        settings.setCountdownMinute(0);
        settings.setCountdownSecond(3);
        settings.putInt("cd_timer_media_id", 5);
        settings.setCountdownVolume(80);
        open();
        page(TimerFragment.class).findViewById(R.id.startButton).performClick();
        activity.onBackPressed();
        assertTrue(playing().isEmpty());
        seconds(2);
        assertEquals(1, playing().size());
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.brivirel.myclock/2131689477")), playing().get(0).getDataSource());
        assertEquals(0.8f, playing().get(0).getLeftVolume(), 0.001f);

        View overlay = activity.findViewById(R.id.overlayFragmentArea);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Button stop = null;
        for (View v : overlay.getTouchables()) {
            if (v instanceof Button) stop = (Button) v;
        }
        assertEquals("Stop", stop.getText().toString());
        stop.performClick();
        assertTrue(playing().isEmpty());
        assertFalse(services.timer.isActive());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
