/*
 * Walks a first run from the splash through the disclaimer, then the quick guide, then the
 * settings screen, all in the same activity. Tapping each screen's button stores that screen as
 * read. A relaunch between the two screens checks that the stored disclaimer flag makes the app go
 * straight to the quick guide.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class FirstRunTest extends SunCoachCase {

	@Test
	public void disclaimerThenQuickGuideEachRememberedThenSettings() {
		SplashActivity splash = launch();
		// One second of looper time lets the splash delay pass, so the splash starts its next
		// screen.
		idle(1000);
		FullScreenActivity screen = next(splash, FullScreenActivity.class);
		assertEquals("DISCLAIMER", heading(screen));
		assertEquals(LocalizationManager.getKey("DISCLAIMER_TEXT"), ((TextWebView) screen.findViewById(R.id.text)).text);
		assertEquals("CONTINUE", ((TextView) screen.findViewById(R.id.button)).getText().toString());

		screen.findViewById(R.id.button).performClick();
		assertTrue(StorageManager.getReadDisclaimer());
		assertEquals("QUICK GUIDE", heading(screen));

		// Read screens stay read: the app opened anew goes on from the quick guide
		screen = next(launchAgain(), FullScreenActivity.class);
		assertEquals("QUICK GUIDE", heading(screen));

		screen.findViewById(R.id.button).performClick();
		assertTrue(StorageManager.getReadQuickstartGuide());
		// After the guide the heading view is gone and the skin type chooser is present, and the
		// activity stays open.
		assertNull(screen.findViewById(R.id.heading));
		assertNotNull(screen.findViewById(R.id.skintype_chooser));
		assertFalse(screen.isFinishing());
	}

	/**
	 * Starts the splash again and lets its delay pass, so it starts the screen that follows it.
	 */
	private SplashActivity launchAgain() {
		SplashActivity splash = launch();
		idle(1000);
		return splash;
	}

	private static String heading(FullScreenActivity screen) {
		return ((TextView) screen.findViewById(R.id.heading)).getText().toString();
	}
}
