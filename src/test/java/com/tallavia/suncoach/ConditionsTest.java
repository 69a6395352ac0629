/*
 * Checks how ConditionsManager turns a device location or a chosen city into a stored city, four
 * days of weather and UV, an SPF and a sun time. Each test launches the app, feeds in a location
 * or a city, and then waits until the city, weather and UV loads all report done. Only then does
 * it read the stored results.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallavia.suncoach.WeatherManager.UV;
import com.tallavia.suncoach.WeatherManager.Weather;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class ConditionsTest extends SunCoachCase {

	@Test
	public void aDeviceLocationBecomesTheCurrentCityAndItsForecastIsStored() throws Exception {
		launch();
		// Right after launch the manager is already loading a city, waiting for the device
		// location that is delivered next.
		assertTrue(ConditionsManager.isLoadingCity());
		deliverLocation(35.6, 139.7);
		waitForConditions();

		// The coordinates are reverse-geocoded, and the same place must end up both as the
		// selected city and as GeoManager's latest city.
		assertEquals("Tokyo, Japan", ConditionsManager.getSelectedCity().getDescription());
		assertEquals("Tokyo, Japan", GeoManager.getLatestCity().getDescription());
		assertEquals(35.6, ConditionsManager.getSelectedCity().latitude, 0.001);

		Date today = Tools.getCalendarForToday().getTime();
		List<Weather> weather = ConditionsManager.getLatestWeather();
		assertEquals(4, weather.size());
		// The first forecast day must fall on today's date from Tools, so the two Date values
		// compare equal.
		assertEquals(today, weather.get(0).getDate());
		assertTrue(weather.get(0).getIcon() != 0);
		assertEquals(4, ConditionsManager.getLatestUV().size());
		assertEquals(today, ConditionsManager.getTodaysUV().getDate());
	}

	@Test
	public void aLocationFarFromAnyPlaceStillGetsItsForecast() throws Exception {
		launch();
		deliverLocation(0, -140);
		waitForConditions();

		// The geocoder finds no place there: no city to store, but the forecast comes all the same
		assertNull(ConditionsManager.getSelectedCity());
		assertEquals(4, ConditionsManager.getLatestWeather().size());
		assertEquals(4, ConditionsManager.getLatestUV().size());
	}

	@Test
	public void aUVAnswerWithoutItsIndexReadsAsZero() throws Exception {
		// Parses a single uvindex element that has only a date attribute, to find the index the UV
		// constructor gives when none is present.
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<uvindex ymd=\"20261212\"/>"))).getDocumentElement();
		// UV is an inner class of WeatherManager, so it is built through an enclosing
		// WeatherManager instance.
		assertEquals(0, new WeatherManager().new UV(element).getUVIndex(), 0);
	}

	@Test
	public void eachCityGetsItsOwnForecast() throws Exception {
		launch();
		selectCity("Singapore", "Singapore", 1.35f, 103.82f);
		float singaporeUV = ConditionsManager.getTodaysUV().getUVIndex();
		double singaporeTemperature = ConditionsManager.getLatestWeather().get(0).getTemperatureAverage();

		selectCity("Oslo", "Norway", 59.91f, 10.75f);
		// The not-equal checks, with a tolerance of 0.01, show that choosing the second city
		// replaced the first city's UV and temperature instead of keeping them.
		assertNotEquals(singaporeUV, ConditionsManager.getTodaysUV().getUVIndex(), 0.01);
		assertNotEquals(singaporeTemperature, ConditionsManager.getLatestWeather().get(0).getTemperatureAverage(), 0.01);
	}

	@Test
	public void theSPFFollowsTheRecommendationUntilTheUserChangesIt() throws Exception {
		launch();
		selectCity("Singapore", "Singapore", 1.35f, 103.82f);
		UV uv = ConditionsManager.getTodaysUV();
		// Before any change the skin type index is 2, so the SPF starts as the recommendation for
		// index 2 and today's UV.
		assertEquals(ConditionsManager.getRecommendedSPF(2, uv), ConditionsManager.getSPF());

		ConditionsManager.setSkinTypeIndex(5);
		assertEquals(ConditionsManager.getRecommendedSPF(5, uv), ConditionsManager.getSPF());

		// The user's own choice stays, whatever the skin type
		ConditionsManager.setSPFIndex(7);
		ConditionsManager.setSkinTypeIndex(0);
		assertEquals(50, ConditionsManager.getSPF());
		// Selecting the city again refetches the UV, and the chosen 50 still stays in place.
		selectCity("Singapore", "Singapore", 1.35f, 103.82f);
		assertEquals(50, ConditionsManager.getSPF());
	}

	@Test
	public void theRecommendedSPFTakesTheHighestColumnForAnExtremeUVIndex() {
		launch();
		UV uv = WeatherManager.makeUV();
		uv.setUVIndex(3.9f);
		// A UV of 3.9 with skin type 0 gives 25. A UV of 20 gives 50 for type 0 but 30 for type 5,
		// so the top column still depends on the skin type.
		assertEquals(25, ConditionsManager.getRecommendedSPF(0, uv));
		uv.setUVIndex(20);
		assertEquals(50, ConditionsManager.getRecommendedSPF(0, uv));
		assertEquals(30, ConditionsManager.getRecommendedSPF(5, uv));
	}

	@Test
	public void theRecommendedSunTimeGrowsWithTheSPFUpToElevenHours() {
		// Fair to medium skin, UV index 8, city, no sunscreen: 12000 s / (8 * 1.15)
		assertEquals(1304347L, ConditionsManager.getRecommendedSuntime(2, 8, 0, 1));
		// The time scales linearly with the factor: 6 × 1304347 = 7826082 ms, which is still under
		// eleven hours (39600000 ms).
		assertEquals(1304347L * 6, ConditionsManager.getRecommendedSuntime(2, 8, 0, 6));
		// With factor 50 the linear value would be 65217350 ms, which is over eleven hours, so the
		// result is 39600000 ms.
		assertEquals(11L * 60 * 60 * 1000, ConditionsManager.getRecommendedSuntime(2, 8, 0, 50));

		// No UV at all, as at night
		assertEquals(11L * 60 * 60 * 1000, ConditionsManager.getRecommendedSuntime(2, 0, 0, 30));
	}
}
