/*
 * Prints the text of the screen that follows the splash, so the app's first screen can be seen
 * from a command line. It starts the manifest's launcher activity and delivers a location taken
 * from the lat and lng system properties. It then lets the splash delay pass, builds the activity
 * the splash started, and walks that activity's view tree.
 */
package com.tallavia.suncoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: `mvn -q test -Dtest=Launch [-Dlat=… -Dlng=…]`.
 */
public class Launch extends SunCoachCase {

	@Test
	public void printsTheScreenAfterTheSplash() throws Exception {
		// Launch the activity that the manifest names as launcher
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent from the package manager decides which activity starts, so no splash
		// class is fixed here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		// Deliver the device's location
		deliverLocation(Double.parseDouble(System.getProperty("lat", "59.3793")), Double.parseDouble(System.getProperty("lng", "13.5036")));

		// Past the splash delay, open the activity that the splash started
		idle(2000);
		// The splash's last started intent names the next activity, which is then built and set up
		// in the same way as the launcher.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		System.out.println();
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Views that are INVISIBLE or GONE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextWebView) {
			// A TextWebView keeps HTML in its text field, and Html.fromHtml renders that HTML to
			// plain text for printing.
			System.out.println(Html.fromHtml(((TextWebView) view).text, Html.FROM_HTML_MODE_LEGACY).toString().trim());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			// Children are printed depth-first, in child order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
