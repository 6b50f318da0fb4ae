/*
 * Runs RefreshWeatherService on the test thread and checks the weather stored under key 1L and how
 * many WeatherUpdatedEvents the refresh posts. Each test sets a chosen city and the stored update
 * time, and can rewrite London's feed file so that a real fetch (77) differs from the stored
 * reading (68). The Updates subscriber is registered inside run, so a test that runs the service
 * twice unregisters it in between.
 */
package com.brivirel.myclockfree.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.WeatherUpdatedEvent;
import com.brivirel.myclockfree.receiver.WeatherUpdateReceiver;
import com.brivirel.myclockfree.service.RefreshWeatherService;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.weather.WeatherTestBase;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;

import java.io.File;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The app's own weather refresh (RefreshWeatherService), as the main screen and its alarm start it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest extends WeatherTestBase {
    /**
     * EventBus subscriber that counts posted weather updates; count keeps its value across
     * unregister and register.
     */
    public static class Updates {
        public int count;

        /**
         * EventBus finds this handler by its onEvent name and its parameter type.
         */
        public void onEvent(WeatherUpdatedEvent event) {
            count++;
        }
    }

    private final Updates updates = new Updates();

    /**
     * Closes the data store the application holds, so that no test leaves it open.
     */
    @After
    public void closeStore() {
        ((ClockApplication) app).getDataStore().close();
    }

    private LocationWeather stored(LocationWeather.DataFillPolicy policy) {
        return WeatherModel.getInstance().getFilledWeather(policy, 1L);
    }

    private String temperature() {
        // Formatted in Fahrenheit, so the feed's "t" value comes back as written: 77 reads as
        // "77".
        return stored(LocationWeather.DataFillPolicy.CURRENT_WEATHER).getCondition().formatTemp(MeasureUnit.fahrenheit);
    }

    /** As SetLocationFragment does when a city is chosen. */
    private void chooseLondon() throws Exception {
        WeatherModel.getInstance().loadLocationWeather(LocationInfo.parseList(AppLocale.EN, "London").get(0));
        // Marks the weather as just updated, so a refresh that is not forced keeps it.
        ClockApplication.getSharedStorage().setWeatherUpdateTime(TimeUtils.now());
    }

    private void londonFeedSays(int fahrenheit) throws Exception {
        File feed = new File(data, "feeds/2643743.json");
        // Only the first "t" number is replaced, and that is the temperature that temperature()
        // reads back.
        String json = new String(Files.readAllBytes(feed.toPath()), "UTF-8").replaceFirst("\"t\": \\d+", "\"t\": " + fahrenheit);
        Files.write(feed.toPath(), json.getBytes("UTF-8"));
    }

    private void run(Intent intent) {
        // EventBus rejects registering a subscriber that is already registered, so a second run in
        // a test must follow an unregister.
        EventBus.getDefault().register(updates);
        // handleIntent runs the service's work on the calling thread, so the refresh has finished
        // when run returns.
        Robolectric.buildIntentService(RefreshWeatherService.class, intent).create().handleIntent();
    }

    private void refresh(boolean force) {
        // A true "FORCE" extra makes the refresh ignore how recent the stored weather is.
        run(new Intent(app, RefreshWeatherService.class).putExtra("FORCE", force));
    }

    @Test
    public void aForcedRefreshFetchesTheChosenCitysWeather() throws Exception {
        chooseLondon();
        londonFeedSays(77);
        // Forced, so the update time set just now does not stop the fetch of the rewritten feed.
        refresh(true);
        assertEquals("77", temperature());
        assertEquals(1, updates.count);
    }

    @Test
    public void freshWeatherIsKeptForThreeHours() throws Exception {
        chooseLondon();
        londonFeedSays(77);
        // The update time is now, so this refresh keeps the stored 68 and posts nothing.
        refresh(false);
        assertEquals("68", temperature());
        assertEquals(0, updates.count);

        // Weather exactly three hours old already counts as stale, so this refresh fetches the 77.
        ClockApplication.getSharedStorage().setWeatherUpdateTime(TimeUtils.now() - 3 * AlarmManager.INTERVAL_HOUR);
        EventBus.getDefault().unregister(updates);
        refresh(false);
        assertEquals("77", temperature());
        // The count was 0 before, so 1 means the second refresh posted exactly one event.
        assertEquals(1, updates.count);
    }

    @Test
    public void withoutACityTheDevicePositionChoosesOne() throws Exception {
        // A network fix at 51.4, -0.2, which the refresh resolves to London once it may read the
        // location.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.4);
        fix.setLongitude(-0.2);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        refresh(false);
        // Without a location permission the refresh stores no city at all.
        assertNull(stored(LocationWeather.DataFillPolicy.BASIC));

        // The coarse permission alone is enough.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        EventBus.getDefault().unregister(updates);
        refresh(false);
        assertEquals("London", stored(LocationWeather.DataFillPolicy.BASIC).getInfo().getName());
        // The feed is untouched in this test, so the fetched reading is its original 68.
        assertEquals("68", temperature());
        assertEquals(1, updates.count);
    }

    @Test
    public void thePeriodicRefreshIsScheduledAndRuns() throws Exception {
        chooseLondon();
        londonFeedSays(77);
        // Update time 0 makes the stored weather stale for the refresh that the alarm starts.
        ClockApplication.getSharedStorage().setWeatherUpdateTime(0);
        ((ClockApplication) app).updateWeatherState(false);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last scheduled alarm whose PendingIntent targets WeatherUpdateReceiver; other
        // alarms may be scheduled as well.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WeatherUpdateReceiver.class.getName())) alarm = a;
        }
        // The alarm repeats every three hours, the same span after which the refresh counts
        // weather as stale.
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        // Clears earlier starts, so the next started service is the one caused by the alarm's
        // broadcast.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        // The broadcast is delivered on the main looper; idling it runs WeatherUpdateReceiver,
        // which starts the refresh service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RefreshWeatherService.class.getName(), started.getComponent().getClassName());
        run(started);
        assertEquals("77", temperature());
    }
}
