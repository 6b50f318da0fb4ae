package com.brivirel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.brivirel.location.LocationHelper;
import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.AccuWeatherLocationParser;
import com.brivirel.weather.data.weather.HourWeather;
import com.brivirel.weather.data.weather.LocationInfo;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest extends WeatherTestBase {
	@Test
	public void feedGapsAreInterpolatedAndDaylightFollowsSunTimes() throws Exception {
		WeatherModel.getInstance().loadLocationWeather(LocationInfo.parseList(AppLocale.EN, "London").get(0));
		LocationWeather weather = WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.HOUR_BY_HOUR_FULL_FORECAST, 1L);
		List<HourWeather> hours = weather.getHourWeathers();
		assertEquals(5, hours.size());
		String[] temps = {"50", "53", "56", "62", "68"};
		for (int i = 0; i < temps.length; i++) assertEquals(temps[i], hours.get(i).formatTemp(MeasureUnit.fahrenheit));
		assertEquals(3600, hours.get(1).getTimestampSeconds() - hours.get(0).getTimestampSeconds());
		assertFalse(hours.get(0).dayLight);
		assertTrue(hours.get(3).dayLight);
		assertEquals("-", hours.get(0).formatWindSpeed(MeasureUnit.kilometersPerHour));
		assertEquals(1, weather.getDayWeathers().size());
		assertEquals(3600000, weather.getInfo().getGmtOffsetMillis());
	}

	@Test
	public void locationWithoutFeedIsNotStored() throws Exception {
		try {
			WeatherModel.getInstance().loadLocationWeather(LocationInfo.parseList(AppLocale.EN, "Paris").get(0));
			fail();
		} catch (Exception expected) {
		}
		assertNull(WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L));
	}

	@Test
	public void searchAnswersParseByTheirForm() throws Exception {
		AccuWeatherLocationParser parser = new AccuWeatherLocationParser();
		String names = "\"LocalizedName\":\"\",\"EnglishName\":\"Soho\",\"Country\":{\"LocalizedName\":\"UK\"},\"AdministrativeArea\":{\"LocalizedName\":\"London\"}";
		LocationInfo postal = parser.parse(AppLocale.EN, new JSONObject("{\"Key\":\"W1D\",\"Type\":\"PostalCode\"," + names.replace("\"UK\"}", "\"\",\"EnglishName\":\"United Kingdom\"}")
				+ ",\"GeoPosition\":{\"Latitude\":51.5,\"Longitude\":-0.13},\"TimeZone\":{\"GmtOffset\":5.5}}"));
		assertEquals("W1D", postal.getPostalCode());
		assertNull(postal.getKey());
		assertEquals("Soho", postal.getName());
		assertEquals("United Kingdom", postal.getCountry());
		assertEquals(19800000, postal.getGmtOffsetMillis());

		LocationInfo basic = parser.parse(AppLocale.EN, new JSONObject("{\"Key\":\"42\"," + names + "}"));
		assertEquals("42", basic.getKey());
		assertEquals("", basic.getName());
		assertFalse(basic.hasCoordinates());
	}

	@Test
	public void withoutAFixTheDevicePositionComesFromGeoIp() throws Exception {
		Location position = new LocationHelper(app).getLocationWithFallback(100);
		assertEquals("GEOIP", position.getProvider());
		assertEquals(40.7, position.getLatitude(), 1e-9);
	}

	@Test
	public void importedSearchEndpointsReplaceTheBuiltInOnesUntilEmptied() throws Exception {
		SearchProviderImporter.importJson("{\"directlocation\":{\"accuweather\":\"http://search.example/api/location?q=paris&x=%query%\"}}");
		assertEquals("Paris", LocationInfo.parseList(AppLocale.EN, "york").get(0).getName());
		SearchProviderImporter.importJson("{}");
		assertEquals("New York", LocationInfo.parseList(AppLocale.EN, "york").get(0).getName());
	}
}
