package com.brivirel.myclockfree.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        sleepTimer = Robolectric.buildService(SleepTimerService.class).create().get();
        serve(sleepTimer);
        serve(Robolectric.buildService(TimerService.class).create().get());
    }

    private void serve(Service service) {
        Intent intent = new Intent(app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service.getClass()), service.onBind(intent));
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
