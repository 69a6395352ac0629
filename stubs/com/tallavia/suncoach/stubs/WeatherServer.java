/*
 * Stand-in for the two web services that WeatherManager asks: World Weather Online's forecast
 * (api.worldweatheronline.com/free/v1/weather.ashx) and the UV index service
 * (uv-service.example/uv-index/uv-index.php). Neither can be reached here, so this small server
 * answers both paths on 127.0.0.1:80, where stubs/hosts points their host names.
 *
 * The answers are computed from the request's coordinates and today's date: the clear-sky noon
 * UV index from the sun's height at that latitude on that day of the year, the temperatures from
 * latitude and season, and a weather code from those that WeatherManager.Weather.getIcon() knows.
 */
package com.tallavia.suncoach.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

	private static final int DAYS = 4;

	private static final int[] WEATHER_CODES = {113, 116, 119, 176, 248};
	private static final String[] WEATHER_DESCRIPTIONS = {"Sunny", "Partly Cloudy", "Cloudy", "Patchy rain nearby", "Fog"};

	/**
	 * Starts the server, unless it already runs in this process. The mark is a system property, which the
	 * class loaders of all Robolectric sandboxes share.
	 */
	public static synchronized void start() throws IOException {
		if (System.getProperty("suncoach.weather.server") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/free/v1/weather.ashx", new XmlHandler() {
			String answer(Map<String, String> query) {
				String[] position = query.get("q").split(",");
				int days = Integer.parseInt(query.get("num_of_days"));
				return weather(Double.parseDouble(position[0]), Double.parseDouble(position[1]), days);
			}
		});
		server.createContext("/uv-index/uv-index.php", new XmlHandler() {
			String answer(Map<String, String> query) {
				// Only the latitude is read, so every longitude gets the same UV index, unlike a
				// measured one.
				return uv(Double.parseDouble(query.get("lat")));
			}
		});
		server.start();
		System.setProperty("suncoach.weather.server", "started");
	}

	/**
	 * The forecast for the given place, one weather element a day from today.
	 */
	static String weather(double latitude, double longitude, int days) {
		StringBuilder xml = new StringBuilder("<data>");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < days; i++) {
			LocalDate date = today.plusDays(i);

			// Warmer towards the equator, and warmer in the hemisphere's summer
			double season = declination(date) / 23.44 * Math.signum(latitude);
			double mean = 30 - 0.4 * Math.abs(latitude) + 0.15 * Math.abs(latitude) * season;
			long maxC = Math.round(mean + 5), minC = Math.round(mean - 5);

			// The sky from a hash of the place and the day
			double hash = Math.abs(Math.sin(latitude * 12.9898 + longitude * 78.233 + date.toEpochDay()) * 43758.5453);
			int sky = (int) (hash % WEATHER_CODES.length);
			int code = WEATHER_CODES[sky];
			String description = WEATHER_DESCRIPTIONS[sky];
			if (code == 176 && maxC <= 1) {
				code = 326;
				description = "Light snow";
			}

			xml.append("<weather><date>").append(date).append("</date>");
			xml.append("<tempMaxC>").append(maxC).append("</tempMaxC>");
			xml.append("<tempMinC>").append(minC).append("</tempMinC>");
			xml.append("<weatherCode>").append(code).append("</weatherCode>");
			xml.append("<weatherDesc>").append(description).append("</weatherDesc></weather>");
		}
		return xml.append("</data>").toString();
	}

	/**
	 * The clear-sky noon UV index at the given latitude, one uvindex element a day from today.
	 */
	static String uv(double latitude) {
		StringBuilder xml = new StringBuilder("<uvindexes>");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < DAYS; i++) {
			LocalDate date = today.plusDays(i);
			double elevation = Math.toRadians(90 - Math.abs(latitude - declination(date)));
			double uv = elevation > 0 ? 12.5 * Math.pow(Math.sin(elevation), 2.5) : 0;
			xml.append(String.format(Locale.US, "<uvindex ymd=\"%s\" uv=\"%.1f\"/>",
					date.format(DateTimeFormatter.BASIC_ISO_DATE), uv));
		}
		return xml.append("</uvindexes>").toString();
	}

	/**
	 * The sun's declination in degrees on the given day.
	 */
	private static double declination(LocalDate date) {
		return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365);
	}

	private static abstract class XmlHandler implements HttpHandler {
		abstract String answer(Map<String, String> query);

		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
			}
			byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
