package com.brivirel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.brivirel.weather.remote.WeatherDataUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest extends WeatherTestBase {
	@Test
	public void initStartsTheWeatherUpdate() {
		// the app's own start (ClockApplication) starts other services too
		Intent started;
		do {
			started = Shadows.shadowOf(app).getNextStartedService();
		} while (started != null && !WeatherDataUpdateService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(started);
		assertEquals(WeatherDataUpdateService.class.getName(), started.getComponent().getClassName());
	}
}
