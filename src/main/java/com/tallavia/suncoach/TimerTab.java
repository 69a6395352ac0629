package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application's timer UI.
 */
public class TimerTab extends Tab implements ChooserView.ChooserListener, ConditionsManager.ConditionsListener,
        Animation.AnimationListener {

    /**
     * The user-selected amount of time, as a fraction of 12 hours. Never negative.
     */
    private double selectionAmount;

	/**
	 * The currently recommended time, based on weather conditions. Measured in milliseconds.
	 */
	private long timeRecommended;

	/**
	 * Handles events such as clock ticks and animation updates.
	 */
	private Timer timer;

	/**
	 * String suffixes for digital timer display.
	 */
	private String hoursSuffix, minutesSuffix, secondsSuffix;

	/**
	 * Runnable that keeps the displayed clock text in sync with the clock digits' selection amount.
	 */
	private Runnable setClockTextRunnable;

	/**
	 * Reused runnables, posted to the UI thread by the timer tasks.
	 */
	private BlinkRunnable blinkRunnable;
	private FinishRunnable finishRunnable;

	/**
	 * Is an animation in progress?
	 */
	private boolean isAnimating;

	/**
	 * Is this timer active? Stored and restored through the storage manager.
	 */
	private boolean isActive;

	/**
	 * Is this timer paused?
	 */
	private boolean isPaused;

	/**
	 * The blink task currently in a timer, if the timer is paused, or null if no blink task is scheduled.
	 */
	private BlinkTask blinkTask;

	/**
	 * The calendar time at which the currently active timer was started (or null if no timer is active), when the timer was last paused (or null
     * if the timer isn't paused), and the calendar time at which it will complete (or null if no timer is active).
	 */
	private Calendar timerStart, timerPaused, timerEnd;

	/**
	 * Flag for whether cached timer start, pause, and end calendar times are up-to-date or not.
	 */
	private boolean timersCached;

	public TimerTab(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		StyleManager.setFont(this);

		getHeading().setText(LocalizationManager.getKeyUpperCase("TIMER_RECOMMENDED_TIME"));
		getSPFHeading().setText(LocalizationManager.getKeyUpperCase("TIMER_APPLIED_SPF"));
		getActivityHeading().setText(LocalizationManager.getKeyUpperCase("TIMER_ACTIVITY"));

		getStartButton().setText(LocalizationManager.getKeyUpperCase("TIMER_START"));
		getPauseButton().setText(LocalizationManager.getKeyUpperCase("TIMER_PAUSE"));
		getResumeButton().setText(LocalizationManager.getKeyUpperCase("TIMER_RESUME"));
		getResetButton().setText(LocalizationManager.getKeyUpperCase("TIMER_RESET"));
		getActiveText().setText(LocalizationManager.getKey("TIMER_REAPPLY"));

		getSPFChooser().setListener(this);
		getActivityChooser().setListener(this);
		getSPFChooser().setValueIndex(ConditionsManager.getSPFIndex());
		getActivityChooser().setValueIndex(ConditionsManager.getActivityIndex());

		timer = new Timer();
		// Ticks run at once and then every second on the Timer's own thread, not the UI thread.
		timer.schedule(new TickTask(), 0, 1000);

		setClockTextRunnable = new SetClockTextRunnable();
		hoursSuffix = LocalizationManager.getKey("TIMER_HOURS_SUFFIX");
		minutesSuffix = LocalizationManager.getKey("TIMER_MINUTES_SUFFIX");
		secondsSuffix = LocalizationManager.getKey("TIMER_SECONDS_SUFFIX");
		isAnimating = false;
		isPaused = StorageManager.getBoolean("TIMER_IS_PAUSED", false);
		isActive = StorageManager.getBoolean("TIMER_IS_ACTIVE", false);
		blinkTask = null;
		blinkRunnable = new BlinkRunnable();
		finishRunnable = new FinishRunnable();
		timersCached = false;

		ConditionsManager.addConditionsListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops every scheduled task. Later schedule calls on this timer throw, which is why the
		// animation start catches exceptions.
		timer.cancel();
		timer.purge();
		ConditionsManager.removeConditionsListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if(changed) { // The update requests another layout
			updateFromConditions(false);
			updateState(false);
		}
	}

	public TextView getHeading() {
		return (TextView) findViewById(R.id.heading);
	}

	public TextView getActiveText() {
		return (TextView) findViewById(R.id.active_text);
	}

	public Button getResetButton() {
		return (Button) findViewById(R.id.reset_button);
	}

	public TextView getClockText() {
		return (TextView) findViewById(R.id.clock_text);
	}

	public View getChoosers() {
		return findViewById(R.id.choosers);
	}

	public SPFChooser getSPFChooser() {
		return (SPFChooser)findViewById(R.id.spf_chooser);
	}

	public ActivityChooser getActivityChooser() {
		return (ActivityChooser) findViewById(R.id.activity_chooser);
	}

	public TextView getSPFHeading() {
		return (TextView) findViewById(R.id.spf_heading);
	}

	public TextView getActivityHeading() {
		return (TextView) findViewById(R.id.activity_heading);
	}

	public Button getStartButton() {
		return (Button) findViewById(R.id.start_button);
	}

	public Button getResumeButton() {
		return (Button) findViewById(R.id.resume_button);
	}

	public Button getPauseButton() {
		return (Button) findViewById(R.id.pause_button);
	}

	/**
	 * Sets the screen's selection time based on a number of milliseconds.
	 * @param time Time range, measured in milliseconds.
	 */
	public void setSelectionTime(long time, boolean animate) {
        // Converts milliseconds to a fraction of 12 hours (43,200,000 ms). For example, 3 hours is
        // 10,800,000 ms, which gives 0.25.
        double selectionAmount = (float) time / (1000f * 60f * 60f * 12f);

        if(selectionAmount < 0) {
			selectionAmount = 0; // Handle cases where the time has passed during an animation
        }

		// Nothing is redrawn or posted when the target is unchanged. Callers that need fresh text
		// must refresh it themselves.
		if(this.selectionAmount != selectionAmount) {
			this.selectionAmount = selectionAmount;

			if(animate) {
				if(!isAnimating) {
					try {
						isAnimating = true;
						// The isAnimating flag keeps only one AnimateTask running. That task reads
						// the target field on every run, so a new target set mid-animation is
						// still picked up.
						timer.schedule(new AnimateTask(), 0, 25);
					} catch(Exception e) {
						// In case the timer has been cancelled or purged, or stops being used
					}
				}
			} else {
				ClockDigits clockDigits = getClockDigits();

				clockDigits.setSelectionAmount(selectionAmount);
				clockDigits.postInvalidate();

				post(setClockTextRunnable);
			}
		}
	}

	private long getMillisLeft() {
		if(isActive)
			return isPaused ? (getTimerEnd().getTimeInMillis() - getTimerPaused().getTimeInMillis()) : (getTimerEnd().getTimeInMillis() - System.currentTimeMillis());
		else
			return timeRecommended;
	}

	@Override
	public int getContentLayoutID() {
		return R.layout.tab_timer;
	}

	public ClockDigits getClockDigits() {
		return (ClockDigits)findViewById(R.id.clock_digits);
	}

	@Override
	public void onButtonPressed(int id) {
		switch(id) {
			case R.id.reset_button: reset(); break;

			case R.id.button_previous_spf: getSPFChooser().previous(); break;
			case R.id.button_next_spf: getSPFChooser().next(); break;

			case R.id.button_previous_activity: getActivityChooser().previous(); break;
			case R.id.button_next_activity: getActivityChooser().next(); break;

			case R.id.start_button: case R.id.pause_button: case R.id.resume_button: startOrPause(); break;

			default: super.onButtonPressed(id); break;
		}
	}

	@Override
	public void onChooserChanged(ChooserView chooserView, Object object, int index) {
		switch(chooserView.getId()) {
			case R.id.spf_chooser: ConditionsManager.setSPFIndex(index); break;
			case R.id.activity_chooser: ConditionsManager.setActivityIndex(index); break;
		}
	}

	@Override
	public void onConditionsUpdated() {
		updateFromConditions(true);
	}

	private void updateFromConditions(boolean animate) {
		WeatherManager.UV uv = ConditionsManager.getTodaysUV();

		// With no UV data the recommendation is zero.
		if(uv == null)
			timeRecommended = 0;
		else {
			int skinType = ConditionsManager.getSkinTypeIndex();
			float uvIndex = uv.getUVIndex();
			int spf = ConditionsManager.getSPF();
			int activity = ConditionsManager.getActivityIndex();
			timeRecommended = ConditionsManager.getRecommendedSuntime(skinType, uvIndex, activity, spf);
		}

		SPFChooser spfChooser = getSPFChooser();
		int targetSPF = ConditionsManager.getSPFIndex();

		if(targetSPF != spfChooser.getValueIndex())
			spfChooser.setValueIndex(targetSPF);

		// While a timer runs, the clock follows the countdown instead of the recommendation.
		if(!isActive)
			setSelectionTime(timeRecommended, animate);
	}

	/**
	 * Returns the calendar time at which the currently active timer was started, or null if there is no active timer.
	 */
	private Calendar getTimerStart() {
		updateTimerCaches();
		return timerStart;
	}

	/**
	 * Sets/stores the calendar time at which the currently active timer was started.
	 */
	private void setTimerStart(Calendar start) {
		StorageManager.setCalendar("TIMER_START", start);
		// The next getter reloads all three values from storage.
		timersCached = false; // Invalidate the cache
	}

	/**
	 * Returns the calendar time at which the currently active timer was paused, or null if the timer isn't paused.
	 */
	private Calendar getTimerPaused() {
		updateTimerCaches();
		return timerPaused;
	}

	/**
	 * Sets/stores the calendar time at which the currently active timer was paused.
	 */
	private void setTimerPaused(Calendar paused) {
		StorageManager.setCalendar("TIMER_PAUSED", paused);
		timersCached = false; // Invalidate the cache
	}

	/**
	 * Returns the calendar time at which the currently active timer will complete, or null if no timer is active.
	 */
	private Calendar getTimerEnd() {
		updateTimerCaches();
		return timerEnd;
	}

	/**
	 * Sets/stores the calendar time at which the currently active timer will complete.
	 */
	private void setTimerEnd(Calendar end) {
		StorageManager.setCalendar("TIMER_END", end);
		timersCached = false; // Invalidate the cache
	}

	/**
	 * Loads all three calendars from storage together, only after a setter has invalidated them.
	 */
	private void updateTimerCaches() {
		if(!timersCached) {
			timerStart = StorageManager.getCalendar("TIMER_START", null);
			timerPaused = StorageManager.getCalendar("TIMER_PAUSED", null);
			timerEnd = StorageManager.getCalendar("TIMER_END", null);
			timersCached = true;
		}
	}

	/**
	 * Sets whether the timer is active or not, caching and storing the information.
	 */
	private void setActive(boolean active) {
		if(active != isActive) {
			isActive = active;
			StorageManager.setBoolean("TIMER_IS_ACTIVE", isActive);
		}
	}

	/**
	 * Sets whether the timer is paused or not, caching and storing the information.
	 */
	private void setPaused(boolean paused) {
		if(paused != isPaused) {
			isPaused = paused;
			StorageManager.setBoolean("TIMER_IS_PAUSED", isPaused);
		}
	}

	/**
	 * Sets notifications up for the end of the timer, and for 2-hourly reminders (if the timer is long enough)
	 */
	private void setNotifications() {
		NotificationManager.clearNotifications();

		Calendar start = getTimerStart(), end = getTimerEnd();

		if(start != null && end != null) {
			Calendar now = Calendar.getInstance();
			Calendar notification = (Calendar) start.clone();
			boolean lastNotification = false;

			// The first reminder falls 2 hours after start, and times already past are skipped.
			// The loop only ends once a reminder falls less than 5 minutes before the end, or
			// after it. Example: a 5 hour timer started at 9:00 renews at 11:00 and 13:00. 15:00
			// would be past 14:00, so the final alert fires at 14:00.
			do {
				notification.add(Calendar.HOUR, 2); // Notify every 2 hours

				if(!notification.before(now)) {
					int timeUntilEnd = (int) (end.getTimeInMillis() - notification.getTimeInMillis());

					if(timeUntilEnd < (1000 * 60 * 5)) { // Within 5 minutes of the end: give the final notification at the end of the timer instead
						// This is the same Calendar object as end, not a copy. The loop exits
						// immediately after, so it is never advanced.
						notification = end;
						lastNotification = true;
					}

					String prefix = lastNotification ? "ALERT_END_" : "ALERT_RENEW_";

					System.out.println("Setting " + (lastNotification ? "final" : "renew") + " notification: " + notification.getTime());

					NotificationManager.setNotification(notification, LocalizationManager.getKey(prefix + "TITLE"), LocalizationManager.getKey(prefix + "MESSAGE"), LocalizationManager.getKey(prefix + "BUTTON"));
				}
			}
			while(!lastNotification);
		}
	}

	private void clearNotifications() {
		System.out.println("Clearing notifications");

		NotificationManager.clearNotifications();
	}

	/**
	 * Starts/pauses/resumes the timer until the chosen amount of time is expended.
	 */
	private void startOrPause() {
		if(isActive) {
			if(isPaused) {
				Calendar now = Calendar.getInstance();
				Calendar paused = getTimerPaused();

				// Moving the end later by the pause length resumes the countdown. Example: a 10
				// minute pause moves the end 10 minutes later. The start is not shifted, so renew
				// reminders keep their original 2 hour grid.
				if(paused != null) { // Shift the amount of time the timer was paused for into the timer's end, effectively resuming it
					long millisPaused = now.getTimeInMillis() - paused.getTimeInMillis();
					Calendar end = getTimerEnd();

					long timeInMillis = end.getTimeInMillis();

					timeInMillis += millisPaused;
					// This mutates the cached calendar. setTimerEnd then stores it and invalidates
					// the cache.
					end.setTimeInMillis(timeInMillis);
					setTimerEnd(end);
					setTimerPaused(null);
				}

				setPaused(false);
				setNotifications();
			} else {
				Calendar now = Calendar.getInstance();

				setTimerPaused(now);
				setPaused(true);
				clearNotifications();
			}

			updateState(false);
		} else {
			// The end is fixed at now plus the current recommendation. Later condition changes do
			// not move a running timer.
			Calendar now = Calendar.getInstance(), end = Calendar.getInstance();

			setTimerStart(now);
			end.setTimeInMillis(System.currentTimeMillis() + this.timeRecommended);
			setTimerEnd(end);
			setTimerPaused(null);
			// Notifications are read from the stored start and end, so those must be set first.
			setNotifications();
			setActive(true);
			setPaused(false);

			updateState(true);
		}
	}

	private void reset() {
		// Stored times are cleared and reminders cancelled before the flags change. updateState
		// then shows the recommendation again.
		setTimerPaused(null);
		setTimerStart(null);
		setTimerEnd(null);
		clearNotifications();
		setActive(false);
		setPaused(false);

		updateState(true);
	}

	private void updateState(boolean animate) {
		getStartButton().setVisibility(isActive ? GONE : VISIBLE);
		getPauseButton().setVisibility(isActive && !isPaused ? VISIBLE : GONE);
		getResumeButton().setVisibility(isActive && isPaused ? VISIBLE : GONE);

		TextView activeText = getActiveText();

		if(isPaused)
			activeText.setText(LocalizationManager.getKey("TIMER_PAUSED"));
		else
			activeText.setText(LocalizationManager.getKey("TIMER_REAPPLY"));

		if(isActive && isPaused) {
			if(blinkTask == null) { // Kick off the blinking timer
				blinkTask = new BlinkTask();
				// The first blink comes after 600 ms, then one every 500 ms.
				timer.schedule(blinkTask, 600, 500);
			}
		} else {
			if(blinkTask != null) { // Stop the blinking timer
				blinkTask.cancel();
				blinkTask = null;
			}

			getClockText().setVisibility(View.VISIBLE);
		}

		View[][] viewGroups = new View[][] {{getHeading(), getChoosers()}, {activeText, getResetButton()}};

		for(int i = 0; i < viewGroups.length; i++) {
			// Group 0 (heading, choosers) is shown only while inactive. Group 1 (status text,
			// reset) is shown only while active.
			boolean active = (i != 0) == isActive;
			View[] views = viewGroups[i];

			for(int j = 0; j < views.length; j++) {
				View view = views[j];
				// True when the view's current visibility differs from the one this state needs.
				boolean toggle = (view.getVisibility() == View.VISIBLE) ^ active;

				if(animate && toggle) { // Allow optional fade in/out animation of UI groups when they toggle between active and inactive
					// The view must be visible for the fade to show. onAnimationEnd hides a
					// faded-out view afterwards.
					view.setVisibility(View.VISIBLE);

					Animation animation = active ? new FadeInAnimation(view) : new FadeOutAnimation(view);

					animation.setAnimationListener(this);

					view.startAnimation(animation);
				} else
					view.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
			}
		}

		long time = isActive ? getMillisLeft() : timeRecommended;

		setSelectionTime(time, animate);
		// Runs directly rather than posted, so the text still refreshes when setSelectionTime
		// skipped an unchanged amount.
		setClockTextRunnable.run();
	}

	private abstract class FadeAnimation extends AlphaAnimation {
		private View view;

		public FadeAnimation(View view, float start, float end) {
			super(start, end);

			this.view = view;
		}

		public View getView() {
			return view;
		}
	}

	private class FadeInAnimation extends FadeAnimation {
		public FadeInAnimation(View view) {
			super(view, 0, 1);

			setDuration(300);
			// The fade-in starts once the 300 ms fade-out has finished, so the outgoing and
			// incoming groups do not overlap.
			setStartOffset(300);
		}
	}

	private class FadeOutAnimation extends FadeAnimation {
		public FadeOutAnimation(View view) {
			super(view, 1, 0);

			setDuration(300);
			setStartOffset(0);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation instanceof FadeOutAnimation)
			((FadeOutAnimation) animation).getView().setVisibility(INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }

	private class AnimateTask extends TimerTask {
		@Override
		public void run() {
			ClockDigits clockDigits = getClockDigits();

			if(clockDigits != null) {
				double selectionAmount = clockDigits.getSelectionAmount();
				double difference = TimerTab.this.selectionAmount - selectionAmount;

				// Each 25 ms step closes a quarter of the remaining gap, so 0.75^n of it is left
				// after n steps. A gap of 0.001 is about 43 seconds of clock time.
				if(Math.abs(difference) < 0.001) { // Close enough: snap to the target and stop animating
					selectionAmount = TimerTab.this.selectionAmount;
					isAnimating = false;

					cancel();
				} else
					selectionAmount += difference * 0.25;

				clockDigits.setSelectionAmount(selectionAmount);
				clockDigits.postInvalidate();

				post(setClockTextRunnable);
			}
		}
	}

	private class TickTask extends TimerTask {
		@Override
		public void run() {
			ClockDigits clockDigits = getClockDigits();

			if(clockDigits != null)
				clockDigits.postInvalidate();

			if(isActive) {
				long millisLeft = getMillisLeft();

				// Clamped at zero. The reset is posted because this runs on the Timer thread, not
				// the UI thread.
				if(millisLeft <= 0) {
					millisLeft = 0;
					post(finishRunnable);
				}

				setSelectionTime(millisLeft, true);
			}
		}
	}

	private class SetClockTextRunnable implements Runnable {
		@Override
		public void run() {
			double selectionAmount = getClockDigits().getSelectionAmount();
			// Turns the fraction into seconds of a 12 hour span. For example, 0.25 is 10,800 s,
			// shown as "3h 0m".
			int time = (int) (selectionAmount * 60f * 60f * 12f);
			StringBuffer clockText = new StringBuffer();
            int seconds = time % 60;

            time /= 60;
            int minutes = time % 60;

            time /= 60;
            int hours = time;

            if(hours > 0) {
                clockText.append(hours);
                clockText.append(hoursSuffix);
                clockText.append(' ');
            }

            clockText.append(minutes);
            clockText.append(minutesSuffix);

            if(isActive) { // "Finely grained" seconds for running counts, for easily tracking when the timer will end
                clockText.append(' ');

                if (seconds < 10)
                    clockText.append('0');

                clockText.append(seconds);
                clockText.append(secondsSuffix);
            }

			getClockText().setText(clockText.toString());
		}
	}

	private class BlinkTask extends TimerTask {
		@Override
		public void run() {
			post(blinkRunnable);
		}
	}

	private class BlinkRunnable implements Runnable {
		@Override
		public void run() { // Executed as needed to toggle visibility between the paused and time text views
			// The text is hidden during the first half of each wall-clock second.
			boolean blinkOff = isActive && isPaused && (System.currentTimeMillis() % 1000 < 500);

			getActiveText().setVisibility(!blinkOff && isActive ? VISIBLE : INVISIBLE);
			getClockText().setVisibility(blinkOff ? INVISIBLE : VISIBLE);
		}
	}

	private class FinishRunnable implements Runnable {
		@Override
		public void run() { // Reset the timer once the timer reaches zero
			setActive(false);
			setPaused(false);
			updateState(true);
		}
	}
}
