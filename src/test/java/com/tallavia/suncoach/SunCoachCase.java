package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tallavia.suncoach.stubs.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with the stand-ins from stubs/, as its host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SunCoachCase {

	/**
	 * Every activity a test starts, so all of them are closed after it.
	 */
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

	@Before
	public void startProcess() throws Exception {
		// Robolectric keeps the app's classes from test to test: start them as a new process would
		ReflectionHelpers.setStaticField(ConditionsManager.class, "listeners", null);
		ReflectionHelpers.setStaticField(GeoManager.class, "latestLocation", null);
		// A flag left true by an unfinished load would make waitForConditions wait until it times
		// out.
		ConditionsManager.isLoadingCity = ConditionsManager.isLoadingWeather = ConditionsManager.isLoadingUV = false;
		WeatherServer.start();
	}

	@After
	public void closeActivities() {
		// Close what the test opened, as the system does: the timer's clock stops with its tab
		for (ActivityController<?> activity : activities) {
			activity.pause().stop().destroy();
		}
	}

	/** Launches the app; the splash screen initializes its managers. */
	protected SplashActivity launch() {
		return start(SplashActivity.class, null).get();
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible.
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		activities.add(activity);
		return activity;
	}

	/** Launches the app for a user who has read the first-run screens. */
	protected SplashActivity launchAfterFirstRun() {
		SplashActivity splash = launch();
		// Set after launch: the splash still opens the tabs, so it reads these flags when its
		// delay ends.
		StorageManager.setReadDisclaimer(true);
		StorageManager.setReadQuickstartGuide(true);
		return splash;
	}

	/** Launches the app for a user who has read the first-run screens and chosen a city, and opens the tabs. */
	protected TabsActivity launchTabs(String city, String country, float latitude, float longitude) throws Exception {
		launchAfterFirstRun();
		selectCity(city, country, latitude, longitude);
		return show(TabsActivity.class, null);
	}

	/** Starts an activity and shows its first frame. */
	protected <T extends Activity> T show(Class<T> type, Intent intent) {
		T activity = start(type, intent).visible().get();
		// 16 ms is one frame at 60 frames a second.
		idle(16);
		return activity;
	}

	/** Opens the activity that the given one started last, after checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, the intent is null and this throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return show(type, intent);
	}

	/** Taps a tab's indicator in the tab bar, then lets a frame pass as the device does before the next tap. */
	protected void openTab(TabsActivity tabs, int index) {
		tabs.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		idle(16);
	}

	protected void idle(long millis) {
		// Moves the main looper's clock on and runs what falls due. No real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the app's background work is done. */
	protected void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of a 10 ms sleep, about 10 s of real time.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// The real sleep lets background threads work. The idle then delivers what they posted
			// to the main thread.
			Thread.sleep(10);
			idle(16);
		}
		assertTrue(done.getAsBoolean());
	}

	protected void waitForConditions() throws InterruptedException {
		// City, weather and UV load separately, so all three flags must be down.
		waitUntil(() -> !ConditionsManager.isLoadingCity() && !ConditionsManager.isLoadingWeather() && !ConditionsManager.isLoadingUV());
	}

	/** Selects a city and fetches its weather and UV, as choosing it in the city search does. */
	protected void selectCity(String city, String country, float latitude, float longitude) throws InterruptedException {
		// The city is made directly, without geocoding.
		ConditionsManager.setSelectedCity(GeoManager.makeCity(city, country, latitude, longitude));
		ConditionsManager.updateFromLocation();
		waitForConditions();
	}

	/** Delivers a location from the device's location provider. */
	protected void deliverLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		Context context = RuntimeEnvironment.getApplication();
		// The location manager hands this location to the app's registered listeners.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Draws the screen for half a second of frames, as the device does: scrolling advances as views draw. */
	protected void frames(Activity activity) {
		// A 1×1 bitmap, since drawing is needed only to drive scrolling.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 30 frames of 16 ms each make 480 ms.
		for (int i = 0; i < 30; i++) {
			idle(16);
			activity.getWindow().getDecorView().draw(canvas);
		}
	}
}
