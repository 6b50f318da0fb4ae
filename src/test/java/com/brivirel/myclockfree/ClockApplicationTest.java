/*
 * Tests the application object: what its start sets up on an empty store and on one holding an
 * active alarm, and how it schedules, forces and cancels weather refreshes. Each test closes the
 * data store afterwards. await polls a condition while draining the main looper.
 * newAlarmController clears the controller singleton, so a second onCreate builds it again.
 */
package com.brivirel.myclockfree;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.receiver.WeatherUpdateReceiver;
import com.brivirel.weather.WeatherApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockApplicationTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @After
    public void closeStore() {
        app.getDataStore().close();
    }

    /**
     * Polls up to 300 times, each time running the main looper's pending tasks and sleeping 10 ms,
     * which gives background work about three seconds; the final assert fails the test on timeout.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The singleton keeps the AlarmManager of the first application of the test JVM. */
    static void newAlarmController() throws Exception {
        java.lang.reflect.Field f = AlarmController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void startsOnACleanInstallAndAgainWithData() throws Exception {
        assertSame(app, ClockApplication.getInstance());
        assertSame(app, WeatherApp.getAppContext());
        assertNotNull(HelpMoreManger.getHelpConfig());
        assertEquals(7, new DayOfWeekDao().getAllDays().size());
        // The first service the start asked for is the widget updater.
        assertEquals("com.brivirel.myclockfree.service.WidgetUpdateService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(alarmManager.getNextAlarmClock());

        Alarm alarm = Alarm.newBuilder().setHour(7).setMinute(30).setActive(true).build();
        alarm.save();
        // With an alarm stored, a second onCreate on a fresh controller must make it the system's
        // next alarm clock, at the time the pre-alarm wrapper computes.
        newAlarmController();
        app.onCreate();
        await(() -> alarmManager.getNextAlarmClock() != null);
        assertEquals(new PreAlarmAlarm(alarm).getNextTime(), alarmManager.getNextAlarmClock().getTriggerTime());
    }

    @Test
    public void keepsTheWeatherFreshWhileAsked() {
        app.updateWeatherState(false);
        ShadowAlarmManager.ScheduledAlarm refresh = weatherRefresh();
        // Three hours between refreshes, read from the repeating alarm aimed at
        // WeatherUpdateReceiver.
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, refresh.getIntervalMs());
        Intent started = shadowOf(app).getNextStartedService();
        // Other services the application started are drained until the weather refresh comes up.
        while (!started.getComponent().getClassName().endsWith("RefreshWeatherService")) {
            started = shadowOf(app).getNextStartedService();
        }
        // With a default of true, only an explicit FORCE=false passes; the forced refresh below
        // uses the opposite default.
        assertEquals(false, started.getBooleanExtra("FORCE", true));

        app.refreshWeatherNow();
        assertEquals(true, shadowOf(app).getNextStartedService().getBooleanExtra("FORCE", false));

        app.cancelRefreshAlarm();
        assertNull(weatherRefresh());
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets WeatherUpdateReceiver. Alarms with no
     * operation get an empty intent and so never match. Null means none is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm weatherRefresh() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent i = a.operation == null ? new Intent() : shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WeatherUpdateReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }
}
