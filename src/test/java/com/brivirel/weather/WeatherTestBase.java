package com.brivirel.weather;

import android.app.Application;

import com.brivirel.weather.data.DatabaseManager;
import com.brivirel.weather.data.weather.WeatherModel;
import com.brivirel.weather.remote.ConnectionManager;
import com.brivirel.weather.server.WeatherStandInServer;
import com.brivirel.weather.time.TimeManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the weather library against the stand-in server, serving a copy of the test data. */
public abstract class WeatherTestBase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected File data;
	protected Application app;
	private HttpServer server;

	@Before
	public void startWeather() throws Exception {
		data = temp.newFolder("weather");
		Path source = Paths.get("src/test/resources/weather");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = data.toPath().resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = WeatherStandInServer.start(data, 0);
		System.setProperty("weather.server.url", "http://localhost:" + server.getAddress().getPort());
		// the library's singletons outlive a test: start each test with new ones
		for (Class<?> c : new Class<?>[]{WeatherModel.class, DatabaseManager.class, UserSettings.class, ConnectionManager.class, TimeManager.class, SearchProviderRegistry.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		WeatherApp.init(app, "test-key");
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stopWeather() {
		System.setProperty("weather.server.url", "http://localhost:9");
		server.stop(0);
	}
}
