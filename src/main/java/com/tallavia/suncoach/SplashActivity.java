package com.tallavia.suncoach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize required managers.
		StorageManager.init(this);
		LocalizationManager.init(this);
		GeoManager.init(this);
		WeatherManager.init(this);
		StyleManager.init(this);
		NotificationManager.init(this);

		// Start settings cycle by fetching current location.
		ConditionsManager.updateFromLocation();

		// Open main activity after some time has passed.

		final long delay = 1000L;

		// Posted from onCreate, so the runnable runs on the main thread about one second later.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				Intent intent;
				// If we haven't read disclaimer yet...
				if (!StorageManager.getReadDisclaimer() || !StorageManager.getReadQuickstartGuide()){
					intent = new Intent(SplashActivity.this, FullScreenActivity.class);
					intent.putExtra("BOX_STYLE", true);
				}
				else { // Otherwise, go to tab start page
					intent = new Intent(SplashActivity.this, TabsActivity.class);
				}
				startActivity(intent);
				// Finishing removes the splash, so Back from the next screen does not return here.
				finish();
			}
		}, delay);
	}
}
