package com.brivirel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.brivirel.location.LocationHelper;
import com.brivirel.weather.config.LocaleDetector;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.search.ReverseSearch;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherCondition;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.data.weather.WidgetConfig;
import com.brivirel.weather.remote.WeatherDataUpdateService;
import com.brivirel.weather.remote.WeatherUpdateActions;
import com.brivirel.weather.widget.weather.WeatherInvalidateService;
import com.brivirel.weather.widget.weather.WidgetType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest extends WeatherTestBase {
	private WeatherCondition current() {
		return WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.CURRENT_WEATHER, 1L).getCondition();
	}

	private void chooseLondon() throws Exception {
		WeatherModel.getInstance().loadLocationWeather(LocationInfo.parseList(AppLocale.EN, "London").get(0));
	}

	@Test
	public void citySearchListsMatchesAndChoosingOneStoresIt() throws Exception {
		List<LocationInfo> found = LocationInfo.parseList(AppLocale.EN, "o");
		List<String> names = new ArrayList<>();
		for (LocationInfo info : found) names.add(info.getName());
		assertEquals("[London, New York]", names.toString());

		LocationWeather stored = WeatherModel.getInstance().loadLocationWeather(found.get(0));
		assertEquals("London", stored.getInfo().getName());
		assertEquals("London", WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L).getInfo().getName());
	}

	@Test
	public void weatherOfTheChosenLocationReadsBackFormatted() throws Exception {
		chooseLondon();
		WeatherCondition now = current();
		assertEquals("68", now.formatTemp(MeasureUnit.fahrenheit));
		assertEquals("Partly cloudy", now.getWeatherText());
		assertEquals("36", now.formatWindSpeed(MeasureUnit.kilometersPerHour));
		assertEquals("70", now.formatDayMaxTemp(MeasureUnit.fahrenheit));
	}

	@Test
	public void unitsChangeTheFormattedValues() throws Exception {
		chooseLondon();
		UserSettings settings = UserSettings.getInstance();
		settings.setTemperatureUnit(MeasureUnit.celsius).setSpeedUnit(MeasureUnit.metersPerSecond).save();
		assertEquals("20", current().formatTemp(settings.getTemperatureUnit()));
		assertEquals("10", current().formatWindSpeed(settings.getSpeedUnit()));
		settings.setTemperatureUnit(MeasureUnit.fahrenheit).setSpeedUnit(MeasureUnit.milesPerHour).save();
		assertEquals("68", current().formatTemp(settings.getTemperatureUnit()));
		assertEquals("22", current().formatWindSpeed(settings.getSpeedUnit()));
	}

	private void deviceIsAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void detectedPositionResolvesToTheNearestCity() throws Exception {
		deviceIsAt(48.9, 2.2);

		Location position = new LocationHelper(app).getLocationWithFallback(1000);
		LocationInfo info = new LocationInfo(LocaleDetector.getInstance().getLocale(), position.getLatitude(), position.getLongitude(), true, System.currentTimeMillis());
		info = new ReverseSearch().resolveByCoordinates(LocaleDetector.getInstance().getLocale(), info);
		info.reload();
		assertEquals("Paris", info.getName());
		assertEquals("France", info.getCountry());
		assertTrue(info.isFromCache());
	}

	@Test
	public void updateServiceLoadsTheWeatherAtTheDevicePositionForAddedWidgets() throws Exception {
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		deviceIsAt(51.4, -0.2);
		Intent added = new Intent(app, WeatherDataUpdateService.class).setAction(WeatherUpdateActions.widgetAddedAction).putExtra("widget_id", 7);
		Robolectric.buildIntentService(WeatherDataUpdateService.class, added).create().handleIntent();
		assertEquals("London", WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L).getInfo().getName());
		assertEquals("68", current().formatTemp(MeasureUnit.fahrenheit));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			String scheduled = Shadows.shadowOf(alarm.operation).getSavedIntent().getAction();
			if (scheduled != null && scheduled.endsWith(action)) return alarm;
		}
		return null;
	}

	@Test
	public void widgetConfigsKeepTheirLocationUntilTheWidgetIsGone() throws Exception {
		chooseLondon();
		WeatherModel model = WeatherModel.getInstance();
		WidgetConfig cfg = new WidgetConfig(5, WidgetType.WIDGET_TEXT_WITH_CLOCK);
		cfg.setWeather(model.getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L));
		model.saveWidgetConfig(cfg);
		assertEquals("London", model.getWidgetConfigs(1L).get(0).getWeather().getInfo().getName());
		assertTrue(model.resetAllWidgets());

		Intent invalidate = new Intent(app, WeatherInvalidateService.class).putExtra("feed_id", 1L);
		Robolectric.buildIntentService(WeatherInvalidateService.class, invalidate).create().handleIntent();
		assertNull(model.getWidgetConfig(5));
	}

	@Test
	public void failedRefreshSchedulesARetry() throws Exception {
		chooseLondon();
		new File(data, "feeds/2643743.json").delete();
		Robolectric.buildIntentService(WeatherDataUpdateService.class, new Intent(app, WeatherDataUpdateService.class)).create().handleIntent();
		assertNotNull(alarm("weatherdataupdater.update_retry"));
		assertNull(alarm("weatherdataupdater.update"));
	}

	@Test
	public void periodicRefreshIsScheduledAndRuns() throws Exception {
		chooseLondon();
		File feed = new File(data, "feeds/2643743.json");
		Files.write(feed.toPath(), new String(Files.readAllBytes(feed.toPath()), "UTF-8").replace("\"t\": 68", "\"t\": 77").getBytes("UTF-8"));

		Intent start = Shadows.shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(WeatherDataUpdateService.class, start).create().handleIntent();
		assertEquals("77", current().formatTemp(MeasureUnit.fahrenheit));

		ShadowAlarmManager.ScheduledAlarm next = alarm("weatherdataupdater.update");
		assertNotNull(next);
		Shadows.shadowOf(app).clearStartedServices();
		next.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(WeatherDataUpdateService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
