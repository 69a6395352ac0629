/*
 * Robolectric tests of the Timer tab, index 1 of TabsActivity, opened for Malaga. They check that
 * the clock text equals ConditionsManager's recommended sun time as SPF and activity change, and
 * that the clock face is drawn from the view's own size. They also check that start, pause, resume
 * and reset are stored through StorageManager and restored by a new TabsActivity. The fields are
 * set by openTimer and used by press and the assertions.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

public class TimerTabTest extends SunCoachCase {

	/**
	 * Reassigned when a new TabsActivity is shown, because press looks its buttons up by id in
	 * this activity.
	 */
	private TabsActivity tabs;
	private TimerTab timer;

	@Before
	public void pauseFrames() {
		// A running timer lays its tab out again as its clock ticks: frames must come with the looper's clock
		ShadowChoreographer.setPaused(true);
	}

	private void openTimer() throws Exception {
		tabs = launchTabs("Malaga", "Spain", 36.7213f, -4.4214f);
		openTab(tabs, 1);
		timer = tabs.findViewById(R.id.tab_timer);
		idle(100);
	}

	private void press(int id) {
		tabs.findViewById(id).performClick();
		frames(tabs);
	}

	/**
	 * Formats whole minutes and drops seconds: 5,400,000 ms is 90 minutes, giving "1h 30m", while
	 * 1,500,000 ms gives "25m".
	 */
	private String clock(long millis) {
		long minutes = millis / 60000;
		return (minutes >= 60 ? minutes / 60 + "h " : "") + minutes % 60 + "m";
	}

	/**
	 * Read afresh on each call, so the expected time follows the SPF and activity as the buttons
	 * change them.
	 */
	private long recommended() {
		return ConditionsManager.getRecommendedSuntime(ConditionsManager.getSkinTypeIndex(), ConditionsManager.getTodaysUV().getUVIndex(),
				ConditionsManager.getActivityIndex(), ConditionsManager.getSPF());
	}

	@Test
	public void theClockShowsTheRecommendedTimeForTheChosenSPFAndActivity() throws Exception {
		openTimer();
		waitUntil(() -> timer.getClockText().getText().toString().equals(clock(recommended())));
		int spf = ConditionsManager.getSPFIndex();

		press(R.id.button_previous_spf);
		// Needs the starting SPF index to be above zero.
		assertEquals(spf - 1, ConditionsManager.getSPFIndex());
		// The shown SPF value is the second child of the chooser's first child.
		TextView shownSPF = (TextView) ((ViewGroup) timer.getSPFChooser().getChildAt(0)).getChildAt(1);
		assertEquals(String.valueOf(ConditionsManager.getSPF()), shownSPF.getText().toString());

		// From a starting activity index of 2, next gives 3, and the second press wraps to 0.
		press(R.id.button_next_activity);
		assertEquals(3, ConditionsManager.getActivityIndex());
		press(R.id.button_next_activity);
		assertEquals(0, ConditionsManager.getActivityIndex());
		waitUntil(() -> timer.getClockText().getText().toString().equals(clock(recommended())));
	}

	@Test
	public void theClockFaceDrawsFromTheViewsSize() throws Exception {
		openTimer();
		ClockDigits digits = timer.getClockDigits();
		assertTrue(digits.getWidth() > 0);
		assertEquals(digits.getWidth(), digits.getHeight());

		// The face fits the smaller side, centred
		digits.layout(0, 0, 300, 200);
		// A selection of 0.25 gives a sweep of 0.25 × 360 = 90 degrees, which is checked below.
		digits.setSelectionAmount(0.25);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		digits.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		assertEquals(new RectF(50, 0, 250, 200), shadow.getDrawnArc(0).oval);
		assertEquals(90, shadow.getDrawnArc(0).sweepAngle, 0.01);
	}

	@Test
	public void startPauseResumeAndResetKeepTheirStateAcrossANewTabsActivity() throws Exception {
		openTimer();
		View start = timer.getStartButton(), pause = timer.getPauseButton(), resume = timer.getResumeButton();
		press(R.id.start_button);
		assertTrue(StorageManager.getBoolean("TIMER_IS_ACTIVE", false));
		assertEquals(View.GONE, start.getVisibility());
		assertEquals(View.VISIBLE, pause.getVisibility());

		press(R.id.pause_button);
		assertTrue(StorageManager.getBoolean("TIMER_IS_PAUSED", false));
		assertEquals(View.VISIBLE, resume.getVisibility());
		assertEquals(LocalizationManager.getKey("TIMER_PAUSED"), timer.getActiveText().getText().toString());

		// A new TabsActivity opens on the running timer, still paused
		tabs = show(TabsActivity.class, null);
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		timer = tabs.findViewById(R.id.tab_timer);
		idle(100);
		assertEquals(View.VISIBLE, timer.getResumeButton().getVisibility());

		press(R.id.resume_button);
		assertFalse(StorageManager.getBoolean("TIMER_IS_PAUSED", false));
		assertEquals(View.VISIBLE, timer.getPauseButton().getVisibility());

		press(R.id.reset_button);
		assertFalse(StorageManager.getBoolean("TIMER_IS_ACTIVE", false));
		assertEquals(View.VISIBLE, timer.getStartButton().getVisibility());
		// Once reset, a new TabsActivity no longer opens on the Timer tab.
		assertEquals(0, show(TabsActivity.class, null).getTabHost().getCurrentTab());
	}
}
