package com.tallavia.suncoach;

import android.app.Activity;
import android.os.Build;

import java.util.Calendar;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A set of common tools useful in any application.
 */
public class Tools {

	/**
	 * Returns true if the build fingerprint indicates an emulator, and false otherwise.
	 */
	public static boolean isRunningOnEmulator() {
		// A plain substring match on the fingerprint.
		return Build.FINGERPRINT.contains("generic");
	}

	/**
	 * Returns a given string from a element's given property tree. For something like <root><node1></node1></root>, obtain the text of "node1" by
     * calling getPropertyElementString(rootElementYouAlreadyHave, "node1").
	 */
	public static String getPropertyElementString(Element element, String nodeName) {
		// Collect the property match
		NodeList nodes = element.getElementsByTagName(nodeName);

		String value = null;

		// A missing node gives a null item. The resulting exception is caught, so the method
		// returns null.
		try {
			// Take the first match
			Element e = (Element) nodes.item(0);

			value = e.getTextContent();
		} catch(Exception e) {
			// Nothing to do. Will return null
		}

		return value;
	}

	/**
	 * Returns a given float from a element's given property tree.
	 */
	public static float getPropertyElementFloat(Element element, String nodeName) {
		// Returns 0 for a missing or unparsable value as well, so a real 0 cannot be told apart
		// from an absent one.
		float value = 0;

		try {
			String floatString = getPropertyElementString(element, nodeName);

			value = Float.parseFloat(floatString);
		} catch(Exception e) {
			// Nothing to do. Will return 0
		}

		return value;
	}

	/**
	 * Returns a given integer from a element's given property tree.
	 */
	public static int getPropertyElementInteger(Element element, String nodeName) {
		// As with floats, 0 is returned for missing or unparsable text.
		int value = 0;

		try {
			String integerString = getPropertyElementString(element, nodeName);

			value = Integer.parseInt(integerString);
		} catch(Exception e) {
			// Nothing to do. Will return 0
		}

		return value;
	}

	/**
	 * Returns the calendar time for today, with time values removed (year, month, and day values set).
	 */
	public static Calendar getCalendarForToday() {
		// Reads the current date; only year, month and day are used.
		Calendar now = Calendar.getInstance(Locale.getDefault());

		now.setTimeInMillis(System.currentTimeMillis());

		Calendar out = Calendar.getInstance(Locale.getDefault());

		// Clearing zeroes the time fields, so the result is local midnight of today.
		out.clear();

		out.set(Calendar.YEAR, now.get(Calendar.YEAR));
		out.set(Calendar.MONTH, now.get(Calendar.MONTH));
		out.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

		return out;
	}

	/**
	 * Sets the window background for the given activity.
	 */
	public static void setLocalizedBackground(Activity activity) {
		int background = R.drawable.background;

		activity.getWindow().setBackgroundDrawableResource(background);
	}
}
