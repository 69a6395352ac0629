/*
 * Checks where the splash leads once its delay has passed: the boxed first-run screen for a new
 * user, and the tabs for a user who has read the first-run screens.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class StartTest extends SunCoachCase {

	@Test
	public void firstRunOpensTheBoxedFirstRunScreenAfterTheSplash() {
		SplashActivity splash = launch();
		// At 900 ms nothing has started yet; 100 ms later, a full second in, the next screen has
		// started.
		idle(900);
		assertNull(shadowOf(splash).getNextStartedActivity());

		idle(100);
		FullScreenActivity screen = next(splash, FullScreenActivity.class);
		assertTrue(screen.getIntent().getBooleanExtra("BOX_STYLE", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void readFirstRunOpensTheTabs() {
		SplashActivity splash = launchAfterFirstRun();
		idle(1000);
		next(splash, TabsActivity.class);
	}
}
