/*
 * Schedules wake-up alarms that broadcast to NotificationReceiver with a title, message and button
 * label, and cancels them all again. Each alarm gets a fresh ID from StorageManager, used as its
 * PendingIntent request code, and every ID is kept in a stored list so clearNotifications can
 * rebuild matching PendingIntents later. init must run before any other method, because the
 * context and AlarmManager are static.
 */
package com.tallavia.suncoach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class NotificationManager {
   private static Context context;

   private static AlarmManager alarmManager;

   public static void init(Context context) {
      NotificationManager.context = context;

      alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
   }

   @SuppressWarnings("unchecked")
   private static List<Integer> getNotificationIDs() {
      List<Integer> notificationIDs = (List<Integer>) StorageManager.getList("NOTIFICATION_IDS");

      // No stored list yet means no alarms have been recorded, so an empty list is used.
      if (notificationIDs == null) {
         notificationIDs = new Vector<Integer>();
      }

      return notificationIDs;
   }

   private static void setNotificationIDs(List<Integer> notificationIDs) {
      StorageManager.setList("NOTIFICATION_IDS", notificationIDs);
   }

   /**
    * The counter starts at 1 and the next value is stored before returning: the first call returns
    * 1 and stores 2, keeping IDs distinct across runs.
    */
   private static int getNextNotificationID() {
      int id = StorageManager.getInt("NOTIFICATION_NEXT_ID", 1);
      StorageManager.setInt("NOTIFICATION_NEXT_ID", id + 1);
      return id;
   }

   public static void setNotification(Calendar calendar, String title, String message, String button) {
      int id = getNextNotificationID();

      List<Integer> notificationIDs = getNotificationIDs();
      notificationIDs.add(id);
      setNotificationIDs(notificationIDs);

      Intent intent = new Intent(context, NotificationReceiver.class);

      intent.putExtra("TITLE", title);
      intent.putExtra("MESSAGE", message);
      intent.putExtra("BUTTON", button);

      // Using the ID as request code keeps each alarm's PendingIntent separate; a shared code
      // would update one PendingIntent and replace the earlier alarm.
      PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
   }

   public static void clearNotifications() {
      Intent intent = new Intent(context, NotificationReceiver.class);

      List<Integer> notificationIDs = getNotificationIDs();

      for (Integer id: notificationIDs) {
         // PendingIntent matching ignores extras, so an intent without them and the same request
         // code finds each scheduled alarm.
         PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

         alarmManager.cancel(sender);
      }

      // The ID list is emptied, but the ID counter keeps counting.
      setNotificationIDs(new Vector<Integer>());
   }
}
