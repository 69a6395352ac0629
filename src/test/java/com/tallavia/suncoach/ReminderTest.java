/*
 * Checks the alarms the timer schedules and how pause, resume and reset clear or restore them. It
 * also follows a fired alarm through NotificationReceiver to the alert inside
 * NotificationActivity. Alarms are read from Robolectric's AlarmManager shadow. Each alarm's
 * PendingIntent holds the intent that carries the alert's texts.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ReminderTest extends SunCoachCase {

	/**
	 * Declared as a long so that multiples of an hour stay in long arithmetic.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private List<ScheduledAlarm> alarms() {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	@Test
	public void startingTheTimerSchedulesRemindersEveryTwoHoursAndAtTheEnd() throws Exception {
		TabsActivity tabs = launchTabs("Malaga", "Spain", 36.7213f, -4.4214f);
		openTab(tabs, 1);
		// Read before the click, so the stored TIMER_END minus this time gives the timer's length.
		long before = System.currentTimeMillis();
		tabs.findViewById(R.id.start_button).performClick();
		long end = StorageManager.getLong("TIMER_END", 0);
		long length = end - before;

		// One reminder every two hours while more than five minutes are left, then the end
		List<ScheduledAlarm> alarms = alarms();
		// Example: a 5-hour timer is 18000000 ms; minus 300000 that is 17700000, and dividing by
		// 7200000 gives 2, so there are two renew alarms plus the end alarm, 3 in all.
		assertEquals((length - 5 * 60 * 1000) / (2 * HOUR) + 1, alarms.size());
		for (int i = 0; i < alarms.size() - 1; i++) {
			// Renew alarm i fires (i + 1) two-hour steps after the start, within one second,
			// because the start time was read just before the click.
			assertEquals(before + (i + 1) * 2 * HOUR, alarms.get(i).getTriggerAtMs(), 1000);
		}
		ScheduledAlarm last = alarms.get(alarms.size() - 1);
		// The final alarm fires exactly at the stored end time and carries the end title, while
		// the earlier alarms carry the renew title.
		assertEquals(end, last.getTriggerAtMs());
		Intent reminder = shadowOf(last.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), reminder.getComponent().getClassName());
		assertEquals(LocalizationManager.getKey("ALERT_END_TITLE"), reminder.getStringExtra("TITLE"));
		assertEquals(LocalizationManager.getKey("ALERT_RENEW_TITLE"), shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("TITLE"));

		tabs.findViewById(R.id.pause_button).performClick();
		// Pausing cancels every alarm, resuming schedules as many as before, and resetting cancels
		// them again.
		assertEquals(0, alarms().size());
		tabs.findViewById(R.id.resume_button).performClick();
		assertEquals(alarms.size(), alarms().size());
		tabs.findViewById(R.id.reset_button).performClick();
		assertEquals(0, alarms().size());
	}

	@Test
	public void aFiredReminderShowsItsAlert() throws Exception {
		launch();
		// Schedules one alarm at today's calendar time, with the title, message and button text
		// the alert will show.
		NotificationManager.setNotification(Tools.getCalendarForToday(), "Time to reapply", "Two hours have passed.", "OK");
		// Sending the PendingIntent runs NotificationReceiver, which starts NotificationActivity
		// with the alarm's extras.
		alarms().get(0).operation.send();
		idle(16);

		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), shown.getComponent().getClassName());
		// NEW_TASK is set because the receiver starts the activity from a context that is not an
		// activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, shown).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Time to reapply", shadowOf(alert).getTitle().toString());
		assertEquals("Two hours have passed.", shadowOf(alert).getMessage().toString());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(16);
		// Tapping the alert's button also finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
