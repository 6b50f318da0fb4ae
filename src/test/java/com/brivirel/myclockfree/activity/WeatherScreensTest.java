/*
 * Robolectric tests that drive the weather settings screen and the city search screen through
 * their views, then read the outcome back from UserSettings, the shared storage and WeatherModel.
 * Before each test the timer services are bound to the application and RemoteService's static
 * instance field is cleared by reflection, so each test starts without an earlier instance. After
 * each test the application's data store is closed. The choose helper clicks a row of the most
 * recent dialog and then settles.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.WeatherTestBase;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.remote.RemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather settings screen and its city search, against the weather stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest extends WeatherTestBase {

    @Before
    public void bindServices() throws Exception {
        ScreenTestBase.serveTimerServices((ClockApplication) app);
        // the search queue of an earlier test's application
        Field f = RemoteService.class.getDeclaredField("instance");
        // getDeclaredField plus setAccessible lets the reflective write go through whatever the
        // field's access modifier is; passing null as the target of set works only because the
        // field is static.
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs after every test, so the application's data store is not left open once a test ends.
     */
    @After
    public void closeStore() {
        ((ClockApplication) app).getDataStore().close();
    }

    /**
     * The row index is passed as both position and id, with no row view; settle lets the work
     * started by the click finish before the caller asserts.
     */
    private static void choose(int item) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        ScreenTestBase.settle();
    }

    @Test
    public void weatherSettingsSaveTheUnitsAndOpenTheCitySearch() throws Exception {
        // setup() drives the activity through create, start and resume, so its views and click
        // listeners exist before they are clicked.
        WeatherSettingsActivity screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        screen.findViewById(R.id.tempSection).performClick();
        // Row 1 of the temperature dialog must map to celsius, as the next assertion checks both
        // the saved setting and the hint label.
        choose(1);
        assertEquals(MeasureUnit.celsius, UserSettings.getInstance().getTemperatureUnit());
        assertEquals(MeasureUnit.celsius.getSymbol(screen), ((TextView) screen.findViewById(R.id.hintTemperature)).getText().toString());
        screen.findViewById(R.id.windSection).performClick();
        choose(1);
        assertEquals(MeasureUnit.kilometersPerHour, UserSettings.getInstance().getSpeedUnit());

        // The current value is read first, so the check holds whatever the starting state is: one
        // click must flip it.
        boolean shown = ClockApplication.getSharedStorage().isShowWeather();
        screen.findViewById(R.id.showWeatherSection).performClick();
        assertEquals(!shown, ClockApplication.getSharedStorage().isShowWeather());

        screen.findViewById(R.id.locationSection).performClick();
        // Robolectric records the started intent instead of launching the activity, so only its
        // target class is checked.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetLocationActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void setLocationFindsACityAndMakesItTheWeatherLocation() throws Exception {
        SetLocationActivity search = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.serach_edit_text)).setText("Lond");
        ListView found = search.findViewById(R.id.lvLocations);
        // The search runs after the text changes, so this polls until the adapter holds exactly
        // one result for the prefix "Lond".
        ScreenTestBase.await(() -> found.getAdapter().getCount() == 1);
        assertEquals("London", ((LocationInfo) found.getAdapter().getItem(0)).getName());

        found.performItemClick(null, 0, 0);
        ScreenTestBase.await(search::isFinishing);
        // Reads back the weather entry for location id 1 with the BASIC fill policy; the picked
        // city must now be that location.
        LocationWeather stored = WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L);
        assertEquals("London", stored.getLocationInfo().getName());
    }
}
