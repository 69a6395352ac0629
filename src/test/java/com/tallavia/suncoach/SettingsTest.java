/*
 * Tests the settings screen, which is a FullScreenActivity opened with or without the BOX_STYLE
 * extra. It covers skin type cycling, the location button, what Continue does, listener
 * registration after recreation, and the alert shown once when no location provider is on. Most
 * tests first launch as a user who has read the first run and discard the tabs activity the splash
 * started. That way, started-activity checks see only what the settings screen starts.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class SettingsTest extends SunCoachCase {

	/**
	 * BOX_STYLE true gives the boxed look that the splash asks for on a first run.
	 */
	private FullScreenActivity openSettings(boolean boxStyle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("BOX_STYLE", boxStyle);
		return show(FullScreenActivity.class, intent);
	}

	private void readFirstRun() {
		launchAfterFirstRun();

		// Past the splash, which opens the tabs
		idle(1000);
		// Removes the tabs activity the splash started from the record of started activities, so
		// later checks find only what the settings screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@Test
	public void skinTypeButtonsChangeTextAndStoredSkinTypeWrappingRound() {
		readFirstRun();
		FullScreenActivity settings = openSettings(true);
		TextView text = settings.findViewById(R.id.skintype_text);
		// The skin type starts at index 2.
		assertEquals(2, ConditionsManager.getSkinTypeIndex());
		assertEquals(LocalizationManager.getKeyUpperCase("SETTINGS_SKIN_TYPE_FAIR_TO_MEDIUM"), text.getText().toString());

		click(settings, R.id.button_next);
		assertEquals(3, ConditionsManager.getSkinTypeIndex());
		assertEquals(LocalizationManager.getKeyUpperCase("SETTINGS_SKIN_TYPE_OLIVE"), text.getText().toString());

		// Four steps back from 3 go to 2, 1 and 0, then wrap round to 5.
		for (int i = 0; i < 4; i++) {
			click(settings, R.id.button_previous);
		}
		assertEquals(5, ConditionsManager.getSkinTypeIndex());
		assertEquals(LocalizationManager.getKeyUpperCase("SETTINGS_SKIN_TYPE_VERY_DARK"), text.getText().toString());

		// Next from 5 wraps round to 0, so the index cycles through six skin types.
		click(settings, R.id.button_next);
		assertEquals(0, ConditionsManager.getSkinTypeIndex());
		assertEquals(LocalizationManager.getKeyUpperCase("SETTINGS_SKIN_TYPE_VERY_FAIR"), text.getText().toString());
	}

	private void click(FullScreenActivity settings, int id) {
		settings.findViewById(id).performClick();
		// Draws half a second of frames after the tap, so work the screen does while drawing has
		// run before its text is read.
		frames(settings);
	}

	@Test
	public void locationButtonShowsTheSelectedCity() throws Exception {
		readFirstRun();
		FullScreenActivity settings = openSettings(false);
		TextView location = settings.findViewById(R.id.location_button);
		// With no city selected, the button shows a prompt instead of a place.
		assertEquals("SELECT LOCATION", location.getText().toString());

		selectCity("Malaga", "Spain", 36.7213f, -4.4214f);
		assertEquals("Malaga, Spain", location.getText().toString());
		// Once a city is set, the spinner is hidden and Continue is enabled.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.spinner).getVisibility());
		assertTrue(settings.findViewById(R.id.button).isEnabled());

		location.performClick();
		assertEquals(SearchCityActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRecreatedSettingsScreenLeavesOnlyItselfListening() {
		readFirstRun();
		ActivityController<FullScreenActivity> settings = start(FullScreenActivity.class, null);
		settings.recreate();
		// The listener list is reset before each test, so after recreation it must hold only the
		// new instance and not the destroyed one.
		assertEquals(Arrays.asList(settings.get()), ReflectionHelpers.getStaticField(ConditionsManager.class, "listeners"));
	}

	@Test
	public void continueOpensTheTabsOnlyFromTheFirstRun() {
		readFirstRun();
		FullScreenActivity settings = openSettings(true);
		settings.findViewById(R.id.button).performClick();
		assertTrue(settings.isFinishing());
		// As the task root on a first run, Continue closes the screen and opens the tabs.
		assertEquals(TabsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Opened over the tabs, it only closes
		settings = openSettings(false);
		// Clearing the task-root flag makes the screen behave as if opened over the tabs, so
		// Continue only closes it.
		shadowOf(settings).setIsTaskRoot(false);
		settings.findViewById(R.id.button).performClick();
		assertTrue(settings.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void withNoLocationProviderAndNoCityTheAlertShowsOnce() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Turning off every provider makes hasLocationProvider false.
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).setProviderEnabled(provider, false);
		}
		readFirstRun();
		assertFalse(GeoManager.hasLocationProvider());

		openSettings(true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(LocalizationManager.getKey("NO_PROVIDER_TITLE"), shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(16);
		// Dismissing the alert stores NO_PROVIDER_ALERTED, and the second opening below expects no
		// alert after that.
		assertTrue(StorageManager.getBoolean("NO_PROVIDER_ALERTED", false));

		// Clears the recorded dialog, so the next check can only find a dialog shown afterwards.
		ShadowAlertDialog.reset();
		openSettings(true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
