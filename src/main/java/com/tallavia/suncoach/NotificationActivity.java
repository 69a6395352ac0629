/*
 * Shows an alert dialog whose title, message and button label come from the launching intent's
 * extras, vibrates for one second and plays the default notification sound, then closes itself
 * when the button is pressed or the dialog is dismissed.
 */
package com.tallavia.suncoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

public class NotificationActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate: " + this);

		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		// getExtras returns null when the intent has no extras, so the launcher must supply TITLE,
		// MESSAGE and BUTTON.
		dialog.setTitle(bundle.getString("TITLE"));
		dialog.setMessage(bundle.getString("MESSAGE"));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, bundle.getString("BUTTON"), this);
		dialog.setOnDismissListener(this);
		
		dialog.setIcon(R.drawable.ic_launcher);
		
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(1000L);
		
		// Any failure to get or play the sound is swallowed, so the dialog is still shown.
		try {
		  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		  Ringtone r = RingtoneManager.getRingtone(this, notification);
		  r.play();
		 } catch (Exception e) {
		 }
		
		dialog.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both the button and any dismissal end the activity.
		finish();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.out.println("onDestroy: " + this);
	}
}
