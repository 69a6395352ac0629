package com.tallavia.suncoach;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Static holder for the app font and screen density. init() must run before getFont() or
 * getDensity() are used.
 */
public class StyleManager {
	private static Context context;
	private static Typeface font = null;
	private static float density;
	
	
	/**
	 * Initialize the StyleManager, call this first.
	 * @param activity
	 */
	public static void init(Activity activity) {
		context = activity;
		
		// Calculate the display density of the current device in case a view needs it later
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a density of 2.0 means 1 dp is drawn as 2 px.
		density = metrics.density;
	}


	public static Typeface getFont() {
		// Cached after the first call, so the language is checked only once. A later language
		// change keeps the earlier font.
		if (font == null) {
			// Vietnamese uses the Arial asset; every other language uses the Futura asset.
			if ("vi".equals(LocalizationManager.getCurrentLanguageCode())) {
				font = Typeface.createFromAsset(context.getAssets(), "Fonts/Arial.ttf");
			}
			else {
				font = Typeface.createFromAsset(context.getAssets(), "Fonts/FuturaStd-Medium.otf");
			}
		}
		return font;
	}


	/**
	 * Sets the font on all TextViews in the subviews.
	 *
	 * @param view
	 */
	public static void setFont(View view) {
		// TextView subclasses such as Button are covered too. Views added after this call are not.
		if (view instanceof TextView) {
			TextView t = (TextView)view;
			t.setTypeface(getFont());
		}
		else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				setFont(group.getChildAt(i));
			}
		}
	}


	/**
	 * Gets the current screen density.
	 * @return float The MDPI scale factor, where DPI = MDPI * density
	 */
	public static float getDensity() {
		return density;
	}
}
