package com.brivirel.myclockfree.alarm;

import android.app.AlarmManager;
import android.view.View;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.ui.MainScreenUiController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.receiver.AlarmReceiver;
import com.brivirel.myclockfree.service.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running app with a fresh alarm store and schedule; every sound is playable. */
public abstract class AlarmTestBase {
    protected final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    protected final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    protected final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void freshSchedule() throws Exception {
        // The controller is a singleton holding the AlarmManager of the first app of this JVM.
        Field f = AlarmController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @After
    public void closeStore() {
        app.getDataStore().close();
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper (and the store's IO thread) until the condition holds. */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the reloads that the store's IO thread hands back to the main thread finish. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** An active alarm at the given minute from now (whole minutes), saved and scheduled. */
    protected Alarm saveAlarmIn(int minutes, Alarm.AlarmBuilder builder) throws InterruptedException {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        Alarm alarm = builder.setHour(at.get(Calendar.HOUR_OF_DAY)).setMinute(at.get(Calendar.MINUTE)).setActive(true).build();
        alarm.save();
        AlarmController.getInstance().reloadAlarms();
        await(() -> alarmManager.getNextAlarmClock() != null);
        return alarm;
    }

    /** The scheduled AlarmReceiver entries, earliest first. */
    protected List<ShadowAlarmManager.ScheduledAlarm> alarmEntries() {
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                result.add(a);
            }
        }
        result.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
        return result;
    }

    /** Fires the entry as the system would at its time; returns the service start it leads to. */
    protected Intent fire(ShadowAlarmManager.ScheduledAlarm entry) throws Exception {
        entry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(AlarmService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    protected static AlarmService ring(Intent start) {
        return Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1).get();
    }

    protected static MediaPlayer playerOf(AlarmService service) throws Exception {
        Field f = AlarmService.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(service);
    }

    /** The main screen, with the sleep-timer and timer services it binds to. */
    protected MainActivity startMainScreen(Intent intent) throws Exception {
        TimerBindings.install(app);
        intent.setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    protected static MainScreenUiController screenOf(MainActivity main) throws Exception {
        Field f = MainActivity.class.getDeclaredField("screenController");
        f.setAccessible(true);
        return (MainScreenUiController) f.get(main);
    }

    /** Taps a view that opens a panel screen (a moment after the last one) and returns that screen. */
    protected static BaseFragment tap(MainActivity main, View view) throws InterruptedException {
        idle(1);
        view.performClick();
        settle();
        return main.getMenuFragment();
    }

    protected static BaseFragment back(MainActivity main) throws InterruptedException {
        idle(1);
        main.onBackPressed();
        settle();
        return main.getMenuFragment();
    }

    protected DataSource sourceOf(android.net.Uri uri) {
        return DataSource.toDataSource(app, uri);
    }
}
