/*
 * Runs MainActivity, its weather fragments, WeatherPromoActivity and the screensaver's weather
 * line against the test weather data, checking what each shows, stores or starts. City searches
 * and storing a chosen city finish off the main thread, so tests poll with await, which also idles
 * the main looper to deliver posted view updates. London's weather reads 68°F, partly cloudy, 22
 * mph, and a fix at 51.4, -0.2 resolves to London. Tests that build the main screen keep its
 * controller in main for teardown.
 */
package com.brivirel.myclockfree.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.activity.WeatherPromoActivity;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.fragments.SetLocationFragment;
import com.brivirel.myclockfree.fragments.WeatherSettingsFragment;
import com.brivirel.myclockfree.service.RefreshWeatherService;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.weather.WeatherTestBase;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Weather on the app's screens: the main screen's panel, its settings, the city search, the promo. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest extends WeatherTestBase {
    /**
     * Stays null in tests that never call mainScreen, and closeAll then skips the lifecycle calls.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeAll() {
        // The activity is taken down before the data store is closed.
        if (main != null) main.pause().stop().destroy();
        ((ClockApplication) app).getDataStore().close();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper after each
     * sleep so that results posted from worker threads reach the views; the final assert fails the
     * test on timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Stores London's weather and marks it as updated now.
     */
    private void chooseLondon() throws Exception {
        WeatherModel.getInstance().loadLocationWeather(LocationInfo.parseList(AppLocale.EN, "London").get(0));
        ClockApplication.getSharedStorage().setWeatherUpdateTime(TimeUtils.now());
    }

    /**
     * Both location permissions, in the same order as the two grant results passed to
     * onRequestPermissionsResult.
     */
    private static final String[] LOCATION = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

    private void deviceInLondon() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.4);
        fix.setLongitude(-0.2);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Returns null while no city has been stored.
     */
    private String chosenCity() {
        LocationWeather stored = WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L);
        return stored == null ? null : stored.getInfo().getName();
    }

    /** What the system does for the activities' timer services. */
    private MainActivity mainScreen() {
        TimerBindings.install(app);
        // setup takes the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity posted to the main looper while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private void open(BaseFragment fragment) {
        // Advances the paused main looper by one second, running tasks posted with delays up to
        // then, before the fragment is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.get().openFragment(fragment, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String panel() {
        // The main screen's weather panel as one line of text.
        return ((TextView) main.get().findViewById(R.id.weather_info)).getText().toString();
    }

    private void choose(int item) {
        // Works on whichever AlertDialog opened last, here the list the settings screen shows
        // after a section is tapped.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes a real row view so the dialog's listener gets the item as from a user tap; idling
        // afterwards lets the panel redraw.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePanelShowsTheWeatherThatARefreshBrought() throws Exception {
        deviceInLondon();
        shadowOf(app).grantPermissions(LOCATION);
        mainScreen();
        // Before any refresh has run, the panel shows the searching text.
        assertEquals(app.getString(R.string.searching), panel().trim());

        Intent refresh;
        // The main screen may start other services first; this skips them until it reaches the
        // refresh.
        do {
            refresh = shadowOf(app).getNextStartedService();
        } while (!refresh.getComponent().getClassName().equals(RefreshWeatherService.class.getName()));
        // Runs the refresh synchronously; its result reaches the panel once the main looper idles.
        Robolectric.buildIntentService(RefreshWeatherService.class, refresh).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("68°F, Partly cloudy, 22 mph", panel());
    }

    @Test
    public void theUnitsChangeWhatThePanelShows() throws Exception {
        chooseLondon();
        mainScreen();
        // Fahrenheit and mph are the defaults.
        assertEquals("68°F, Partly cloudy, 22 mph", panel());
        open(new WeatherSettingsFragment());

        main.get().findViewById(R.id.tempSection).performClick();
        // Item 1 of the temperature list is Celsius: (68 − 32) × 5/9 = 20, and the panel redraws
        // at once.
        choose(1);
        assertEquals("20°C, Partly cloudy, 22 mph", panel());
        main.get().findViewById(R.id.windSection).performClick();
        // Item 2 of the wind list is m/s: 22 mph × 0.44704 ≈ 9.8, shown rounded as 10.
        choose(2);
        assertEquals("20°C, Partly cloudy, 10 m/s", panel());
        // The settings screen's wind hint follows the chosen unit as well.
        assertEquals("m/s", ((TextView) main.get().findViewById(R.id.hintWindSpeed)).getText().toString());
    }

    @Test
    public void aCitySearchListsMatchesAndChoosingOneSetsTheLocation() throws Exception {
        mainScreen();
        open(new SetLocationFragment());
        ((EditText) main.get().findViewById(R.id.serach_edit_text)).setText("Lon");
        ListView found = (ListView) main.get().findViewById(R.id.lvLocations);
        // The search runs off the main thread, so await polls until the one match is listed.
        await(() -> found.getAdapter().getCount() == 1);
        TextView city = (TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.loc_city);
        assertEquals("London", city.getText().toString());

        // A null view is enough for the list's item listener.
        found.performItemClick(null, 0, 0);
        // Storing the chosen city also completes asynchronously.
        await(() -> "London".equals(chosenCity()));
    }

    @Test
    public void aShortQuerySearchesNothingAndAFailedSearchSaysSo() throws Exception {
        mainScreen();
        open(new SetLocationFragment());
        EditText query = (EditText) main.get().findViewById(R.id.serach_edit_text);
        ListView found = (ListView) main.get().findViewById(R.id.lvLocations);
        // Remembers the latest dialog, so that any new one, such as an error, can be told apart.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        query.setText("Lo");
        // Waits so that a search, had one started, would have had time to list a result or open a
        // dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, found.getAdapter().getCount());
        // A two-letter query starts no search: nothing is listed and no dialog opens.
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Points the weather server at a local port that the test expects to refuse connections,
        // so the next search fails.
        System.setProperty("weather.server.url", "http://localhost:1");
        query.setText("Lon");
        // Three letters start a search, and its failure opens a new dialog.
        await(() -> ShadowDialog.getLatestDialog() != before);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.dialog_error_unable_to_detect), message.getText().toString());
    }

    @Test
    public void withWeatherHiddenThePanelIsGoneAndTheAlarmRefreshesNothing() throws Exception {
        chooseLondon();
        // Weather is hidden through the stored setting before the main screen starts.
        ClockApplication.getSharedStorage().putFlag("settings_show_weather", false);
        mainScreen();
        assertEquals(android.view.View.GONE, main.get().findViewById(R.id.weather_info).getVisibility());
        shadowOf(app).clearStartedServices();
        // An empty intent is enough: with weather hidden, the receiver starts no refresh service.
        new com.brivirel.myclockfree.receiver.WeatherUpdateReceiver().onReceive(app, new Intent());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void detectLocationSetsItFromTheDevicePosition() throws Exception {
        deviceInLondon();
        // No permission is granted beforehand, so detecting has to ask for it.
        mainScreen();
        open(new SetLocationFragment());
        main.get().findViewById(R.id.button_detect_location).performClick();
        // the screen says why it asks, then asks
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The request goes through the activity, whose shadow records it.
        await(() -> shadowOf(main.get()).getLastRequestedPermission() != null);
        shadowOf(app).grantPermissions(LOCATION);
        // Robolectric shows no system permission dialog, so the test grants the permissions and
        // delivers the result itself, with the recorded request code.
        main.get().onRequestPermissionsResult(shadowOf(main.get()).getLastRequestedPermission().requestCode, LOCATION,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        ListView found = (ListView) main.get().findViewById(R.id.lvLocations);
        await(() -> found.getAdapter().getCount() == 1);
        // The device position resolves to a single location, listed as a LocationInfo.
        assertEquals("London", ((LocationInfo) found.getAdapter().getItem(0)).getName());

        found.performItemClick(null, 0, 0);
        await(() -> "London".equals(chosenCity()));
    }

    @Test
    public void thePromoShowsTheCurrentDetails() throws Exception {
        chooseLondon();
        TimerBindings.install(app);
        WeatherPromoActivity promo = Robolectric.buildActivity(WeatherPromoActivity.class).setup().get();
        // With London's weather stored, the promo stays open.
        assertFalse(promo.isFinishing());
        assertEquals("68", ((TextView) promo.findViewById(R.id.current_temperature)).getText().toString());
        // The temperature and its unit sit in separate views.
        assertEquals("°F", ((TextView) promo.findViewById(R.id.current_temperature_symbol)).getText().toString());
        assertEquals("Partly cloudy", ((TextView) promo.findViewById(R.id.weather_description)).getText().toString());
        // The feels-like value, 66, carries a degree sign but no unit.
        assertEquals("66°", ((TextView) promo.findViewById(R.id.txtFeelLikeValue)).getText().toString());
    }

    @Test
    public void withTheWeatherAppInstalledThePromoOpensIt() throws Exception {
        ComponentName weatherApp = com.brivirel.myclockfree.utils.AppUtils.getMainAppComponent();
        // Registers the component that getMainAppComponent names as an activity answering
        // ACTION_MAIN, so the package manager resolves it as if that app were installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weatherApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weatherApp, new android.content.IntentFilter(Intent.ACTION_MAIN));
        chooseLondon();
        TimerBindings.install(app);
        WeatherPromoActivity promo = Robolectric.buildActivity(WeatherPromoActivity.class).setup().get();
        assertFalse(promo.isFinishing());
        // Once that component is resolvable, the get-it button launches it.
        promo.findViewById(R.id.button_get_it).performClick();
        assertEquals(weatherApp, shadowOf(promo).getNextStartedActivity().getComponent());
    }

    @Test
    public void theScreensaversWeatherLineFollowsEachRefresh() throws Exception {
        chooseLondon();
        // The screensaver's layout, inflated without a parent, holds the weather line that
        // WeatherViewController fills.
        android.view.View dream = android.view.LayoutInflater.from(app).inflate(R.layout.day_dream, null);
        com.brivirel.myclockfree.utils.WeatherViewController presenter = new com.brivirel.myclockfree.utils.WeatherViewController(app);
        presenter.attach(dream.findViewById(R.id.weatherContainer));
        // Cleared before start, so the next started service is one the presenter caused.
        shadowOf(app).clearStartedServices();
        presenter.start();
        try {
            java.io.File feed = new java.io.File(data, "feeds/2643743.json");
            // Swaps the stored 68 for 77 in the feed file the refresh reads.
            java.nio.file.Files.write(feed.toPath(), new String(java.nio.file.Files.readAllBytes(feed.toPath()), "UTF-8")
                    .replace("\"t\": 68", "\"t\": 77").getBytes("UTF-8"));
            // Marks the stored weather as stale.
            ClockApplication.getSharedStorage().setWeatherUpdateTime(0);
            // The next started service must be the refresh, or the test fails.
            Intent refresh = shadowOf(app).getNextStartedService();
            assertEquals(RefreshWeatherService.class.getName(), refresh.getComponent().getClassName());
            Robolectric.buildIntentService(RefreshWeatherService.class, refresh).create().handleIntent();
            // The refresh's result reaches the line once the main looper idles.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("77°F, Partly cloudy, 22 mph", ((TextView) dream.findViewById(R.id.weather_info)).getText().toString());
        } finally {
            // Stopped in finally, so that the presenter is stopped even when an assertion fails.
            presenter.stop();
        }
    }
}
