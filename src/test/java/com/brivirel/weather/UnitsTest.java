package com.brivirel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brivirel.weather.data.unit.MeasureUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest extends WeatherTestBase {
	@Test
	public void temperaturesConvertFromFahrenheitAndRoundHalfUp() {
		assertEquals("100", MeasureUnit.celsius.format(212));
		assertEquals("-18", MeasureUnit.celsius.format(0));
		assertEquals("0", MeasureUnit.celsius.format(31.1));
		assertEquals("73", MeasureUnit.fahrenheit.format(72.5));
		assertEquals("?", MeasureUnit.celsius.format(Double.NaN));
	}

	@Test
	public void speedsConvertFromKilometersPerHour() {
		assertEquals("62", MeasureUnit.milesPerHour.format(100));
		assertEquals("14", MeasureUnit.metersPerSecond.format(50));
		assertEquals("50", MeasureUnit.kilometersPerHour.format(50));
		assertEquals("2", MeasureUnit.beaufort.format(11.99));
		assertEquals("3", MeasureUnit.beaufort.format(12));
		assertEquals("-", MeasureUnit.milesPerHour.format(Double.NaN));
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void firstStartStoresTheCountrysUnits() throws Exception {
		java.lang.reflect.Field instance = UserSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserSettings.getInstance();
		instance.set(null, null);
		UserSettings settings = UserSettings.getInstance();
		assertSame(MeasureUnit.celsius, settings.getTemperatureUnit());
		assertSame(MeasureUnit.milesPerHour, settings.getSpeedUnit());
		assertSame(MeasureUnit.mbar, settings.getPressureUnit());
	}
}
