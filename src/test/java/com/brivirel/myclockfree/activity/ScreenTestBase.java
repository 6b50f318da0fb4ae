package com.brivirel.myclockfree.activity;

import android.Manifest;
import android.os.Looper;

import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.timers.FakeMediaStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running app with a fresh alarm schedule; the screens bind the real timer services. */
public abstract class ScreenTestBase {
    protected final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    protected SleepTimerService sleepTimer;

    @Before
    public void bindServices() throws Exception {
        // The controller is a singleton holding the AlarmManager of the first app of this JVM.
        Field f = AlarmController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        sleepTimer = serveTimerServices(app);
    }

    /** Robolectric binds a service to nothing unless told which binder a bind gets. */
    static SleepTimerService serveTimerServices(ClockApplication app) {
        return TimerBindings.install(app).sleepTimer;
    }

    /** Storage permission granted, the device music loaded, and every sound playable. */
    protected void deviceMusic() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // tracks 101 to 103
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        FakeMediaStore.addTrack(app, "Ann", "Morning");
        FakeMediaStore.addTrack(app, "Ann", "Noon");
        FakeMediaStore.addTrack(app, "Bob", "Night");
        RingtoneCatalog.reloadMusic();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @After
    public void closeStore() {
        app.getDataStore().close();
    }

    /** Runs the main looper (and the IO threads it waits for) until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the work handed from IO threads back to the main thread finish. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
