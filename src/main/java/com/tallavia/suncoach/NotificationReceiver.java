package com.tallavia.suncoach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receives the timer's reminder alarms and shows them in a NotificationActivity.
 */
public class NotificationReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      Intent activityIntent = new Intent(context, NotificationActivity.class);

      activityIntent.putExtras(intent);
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      context.startActivity(activityIntent);
   }
}
