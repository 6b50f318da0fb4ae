// Stand-in for the weather servers that can't be had here: the weather feed, the location
// searches (answered in the AccuWeather form that AccuWeatherLocationParser reads, for both the
// AccuWeather and the WEATHER_LIVE templates and the Foreca fallback search), the time server
// and GeoIP. It serves the data files given in one folder:
//   cities.tsv        one city a line: key, name, area, country, latitude, longitude, GMT offset
//                     in hours, tab-separated (lines starting with # are skipped); the key is
//                     also the city's feed key
//   feeds/<key>.json  the feed of each city as plain JSON, sent as the feed protocol wants it:
//                     Base64 of the AES-encrypted text, with the Date header
//   geoip.json        the answer of the GeoIP services, {"latitude":..,"longitude":..}
// Start: java stubs/com/brivirel/weather/server/WeatherStandInServer.java <folder> [port]
// then run the app with -Dweather.server.url=http://localhost:<port>.
package com.brivirel.weather.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WeatherStandInServer {
	private static final String FEED_KEY = "S3VhQ2VpNHpyb2hHZWVsNg==";

	private final File folder;

	private WeatherStandInServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		final HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Weather stand-in at http://localhost:" + server.getAddress().getPort());
	}

	/** Serves the folder on the port (0 picks a free one) until stopped. */
	public static HttpServer start(File folder, int port) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		final WeatherStandInServer handler = new WeatherStandInServer(folder);
		server.createContext("/", exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, String.valueOf(e));
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws Exception {
		final String path = exchange.getRequestURI().getPath();
		final Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
		if (path.equals("/api/v1/feed")) {
			final File feed = new File(folder, "feeds/" + new File(q.get("location")).getName() + ".json");
			if (!feed.isFile()) {
				send(exchange, 404, "");
				return;
			}
			final SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			date.setTimeZone(TimeZone.getTimeZone("GMT"));
			exchange.getResponseHeaders().set("Date", date.format(new Date()));
			final Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(FEED_KEY), "AES"));
			send(exchange, 200, Base64.getEncoder().encodeToString(aes.doFinal(Files.readAllBytes(feed.toPath()))));
		} else if (path.equals("/utc_now.php") || path.equals("/utc/now")) {
			final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
			utc.setTimeZone(TimeZone.getTimeZone("GMT"));
			send(exchange, 200, utc.format(new Date()));
		} else if (path.equals("/myip") || path.equals("/json/")) {
			send(exchange, 200, new String(Files.readAllBytes(new File(folder, "geoip.json").toPath()), StandardCharsets.UTF_8));
		} else if (path.endsWith("/geoposition/search.json") || path.equals("/api/location") && q.containsKey("ltd")) {
			final String[] position = path.equals("/api/location") ? new String[]{q.get("ltd"), q.get("lng")} : q.get("q").split(",");
			send(exchange, 200, nearest(Double.parseDouble(position[0]), Double.parseDouble(position[1])));
		} else if (path.endsWith("/search.json") || path.endsWith("/autocomplete.json") || path.endsWith("/search.php") || path.equals("/api/location")) {
			final StringBuilder found = new StringBuilder();
			for (String[] city : cities()) {
				if (city[1].toLowerCase(Locale.ROOT).contains(q.get("q").toLowerCase(Locale.ROOT)))
					found.append(found.length() == 0 ? "" : ",").append(json(city));
			}
			send(exchange, 200, "[" + found + "]");
		} else if (path.startsWith("/locations/v1/") && path.endsWith(".json")) {
			final String key = path.substring("/locations/v1/".length(), path.length() - ".json".length());
			for (String[] city : cities()) {
				if (city[0].equals(key)) {
					send(exchange, 200, json(city));
					return;
				}
			}
			send(exchange, 404, "");
		} else {
			send(exchange, 404, "");
		}
	}

	private String nearest(double lat, double lon) throws IOException {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] city : cities()) {
			final double dLat = Double.parseDouble(city[4]) - lat;
			final double dLon = (Double.parseDouble(city[5]) - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < bestDistance) {
				bestDistance = dLat * dLat + dLon * dLon;
				best = city;
			}
		}
		return best == null ? "{}" : json(best);
	}

	private List<String[]> cities() throws IOException {
		final List<String[]> cities = new ArrayList<>();
		for (String line : Files.readAllLines(new File(folder, "cities.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				cities.add(line.split("\t"));
		}
		return cities;
	}

	private static String json(String[] city) {
		return "{\"Key\":" + quote(city[0]) + ",\"Type\":\"City\",\"LocalizedName\":" + quote(city[1]) + ",\"EnglishName\":" + quote(city[1])
				+ ",\"AdministrativeArea\":{\"LocalizedName\":" + quote(city[2]) + ",\"EnglishName\":" + quote(city[2]) + "}"
				+ ",\"Country\":{\"LocalizedName\":" + quote(city[3]) + ",\"EnglishName\":" + quote(city[3]) + "}"
				+ ",\"GeoPosition\":{\"Latitude\":" + Double.parseDouble(city[4]) + ",\"Longitude\":" + Double.parseDouble(city[5]) + "}"
				+ ",\"TimeZone\":{\"GmtOffset\":" + Double.parseDouble(city[6]) + "}}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> params(String query) throws IOException {
		final Map<String, String> result = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0)
					result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return result;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
