/*
 * Checks the start tab's day pages against three days of weather and UV set straight into
 * ConditionsManager. Those three days give three filled pages and a fourth page of dashes. It
 * checks headings, protection rating, UV index, sun strength, temperature, and the SPF count-up
 * with its horseshoe gauge. It ends by opening settings from the location button.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.tallavia.suncoach.WeatherManager.UV;
import com.tallavia.suncoach.WeatherManager.Weather;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class StartTabTest extends SunCoachCase {

	/**
	 * Formats today plus the given number of days, using the US locale so month and day names
	 * don't depend on the device.
	 */
	private static String date(String pattern, int day) {
		Calendar calendar = Tools.getCalendarForToday();
		calendar.add(Calendar.DATE, day);
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	/**
	 * Builds a UV entry for the given day with its date written as yyyyMMdd.
	 */
	private static UV uv(int day, float index) {
		UV uv = WeatherManager.makeUV();
		uv.setDateString(date("yyyyMMdd", day));
		uv.setUVIndex(index);
		return uv;
	}

	/**
	 * Weather entries take their date as yyyy-MM-dd, which differs from the UV entries' format.
	 */
	private static Weather weather(int day, float min, float max, int code) {
		Weather weather = WeatherManager.makeWeather();
		weather.setDateString(date("yyyy-MM-dd", day));
		weather.setTemperatureMinC(min);
		weather.setTemperatureMaxC(max);
		weather.setWeatherCode(code);
		return weather;
	}

	@Test
	public void eachDayShowsTheAdviceForItsForecastAndADashWithoutOne() throws Exception {
		// Frames come with the looper's clock, so that a tab that lays itself out again can't hold the looper
		ShadowChoreographer.setPaused(true);
		launchAfterFirstRun();
		// Today's minimum and maximum, 18 and 25, show as 21°, and tomorrow's 10 and 14 show as
		// 12°.
		ConditionsManager.setLatestWeather(Arrays.asList(weather(0, 18, 25, 113), weather(1, 10, 14, 296), weather(2, -4, -1, 326)));
		ConditionsManager.setLatestUV(Arrays.asList(uv(0, 1.5f), uv(1, 5.2f), uv(2, 10)));
		ConditionsManager.setSelectedCity(GeoManager.makeCity("Malaga", "Spain", 36.7f, -4.4f));
		TabsActivity tabs = show(TabsActivity.class, null);
		idle(1000);

		StartTab start = tabs.findViewById(R.id.tab_start);
		assertEquals("MALAGA\nSPAIN", start.getLocationSettingsButton().getText().toString());
		// There are four pages although only three days have data, so the last page has no
		// forecast.
		assertEquals(4, start.getPager().getNumberOfPages());

		StartTabPage today = (StartTabPage) start.getPager().getPage(0);
		assertEquals("TODAY YOU NEED", today.getSPFHeading1().getText().toString());
		assertEquals("LOW PROTECTION", today.getSPFRatingText().getText().toString());
		assertEquals("1.5", today.getUVIndexText().getText().toString());
		assertEquals("10%", today.getSunStrengthText().getText().toString());
		assertEquals("21°", today.getWeatherText().getText().toString());
		assertEquals(View.VISIBLE, today.getWeatherIcon().getVisibility());
		// UV 1.5 gives an SPF of 10, and the SPF text counts up to that value over frames, so the
		// test waits for it.
		assertEquals(10, today.getActualSPF());
		waitUntil(() -> today.getSPFValueText().getText().toString().equals("10"));

		// Once the count-up has ended, the frames leave the tab laid out
		waitUntil(() -> today.getHorseShoe().getAmount() == 10 / 50f);
		frames(tabs);
		// No pending layout after further frames shows the tab stopped asking for layout once the
		// count-up ended.
		assertFalse(start.isLayoutRequested());

		StartTabPage tomorrow = (StartTabPage) start.getPager().getPage(1);
		assertEquals("TOMORROW YOU NEED", tomorrow.getSPFHeading1().getText().toString());
		assertEquals("MEDIUM PROTECTION", tomorrow.getSPFRatingText().getText().toString());
		assertEquals("12°", tomorrow.getWeatherText().getText().toString());

		StartTabPage third = (StartTabPage) start.getPager().getPage(2);
		// The third page names its weekday: today's midnight plus two days in milliseconds,
		// formatted in US English and upper-cased like the heading.
		String weekday = new SimpleDateFormat("EEEE", Locale.US).format(Tools.getCalendarForToday().getTime().getTime() + 2 * 86400000L);
		assertEquals(("On " + weekday + " you need").toUpperCase(Locale.US), third.getSPFHeading1().getText().toString());
		assertEquals("HIGH PROTECTION", third.getSPFRatingText().getText().toString());
		assertEquals("67%", third.getSunStrengthText().getText().toString());

		StartTabPage last = (StartTabPage) start.getPager().getPage(3);
		// A day without a forecast shows a dash in each value and hides the weather icon.
		for (String text : new String[] {last.getSPFRatingText().getText().toString(), last.getUVIndexText().getText().toString(),
				last.getSunStrengthText().getText().toString(), last.getWeatherText().getText().toString()}) {
			assertEquals("-", text);
		}
		assertEquals(View.GONE, last.getWeatherIcon().getVisibility());

		start.getLocationSettingsButton().performClick();
		// next checks that the button started a FullScreenActivity and then opens it.
		next(tabs, FullScreenActivity.class);
	}
}
