package com.tallavia.suncoach;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * One pager page per day, starting with today. The tab redraws on every conditions update and
 * forwards page changes to the dot indicator.
 */
public class StartTab extends Tab implements ConditionsManager.ConditionsListener, PagerView.PagerListener {

	
	/**
	 * Default constructor used by LayoutInflator.
	 * 
	 * @param context
	 * @param attrs
	 */
	public StartTab(Context context, AttributeSet attrs) {
		// Tab inflates the content view inside this call, so getContentView() and the pager lookup
		// below are usable only after it.
		super(context, attrs);
		
		// Set the font
		StyleManager.setFont(getContentView());
		
		// Register with PagerView for page change events
		getPager().setListener(this);
		
		// Register with the conditions manager
		ConditionsManager.addConditionsListener(this);
	}

	
	/**
	 * Called by the system when the layout of the views is being determined.
	 * 
	 * @param boolean changed true if the size or location of the view has changed
	 * @param int left the new left position of the view
	 * @param int top the new top position of the view
	 * @param int right the new right position of the view
	 * @param int bottom the new bottom position of the view
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The pager needs to know how many dots to display
		getPageIndicator().setNumberOfPages(getPager().getNumberOfPages());
	
		// Update the UI when the size has changed, since the update requests another layout
		if (changed) {
			// Only on a real size or position change: updateFromConditions() ends with
			// requestLayout(), so running it on every pass would trigger layout after layout.
			updateFromConditions();
		}
	}

	

	/**
	 * Returns the layout resource ID.
	 * 
	 * @return int The layout ID
	 */
	@Override
	public int getContentLayoutID() {
		return R.layout.tab_start;
	}
	
	
	/**
	 * Gets the settings button.
	 * 
	 * @return Button
	 */
	public Button getLocationSettingsButton() {
		return (Button)findViewById(R.id.location_settings_button);
	}
	
	
	/**
	 * Gets the PagerView.
	 * 
	 * @return PagerView
	 */
	public PagerView getPager() {
		return (PagerView)(getContentView().findViewById(R.id.pager));
	}
	
	
	/**
	 * Gets the page indicator.
	 * 
	 * @return PageIndicatorView
	 */
	public PageIndicatorView getPageIndicator() {
		return (PageIndicatorView)(getContentView().findViewById(R.id.page_indicator));
	}
	
	
	
	
	/**
	 * Called by TabView when the tab is first displayed.
	 */
	@Override
	public void onActivate() {
		// Passing true snaps the current page to 0 first, so the count-up always starts from zero
		// when the tab appears.
		super.onActivate();
		
		// Begin animating
		animate(true);
	}


	/**
	 * Called by the main activity when the app is being destroyed.
	 */
	@Override
	public void onDestroy() {
		// Registration is static, so without removal this tab would keep receiving updates after
		// it is destroyed.
		super.onDestroy();
		
		// Unregister with the conditions manager
		ConditionsManager.removeConditionsListener(this);
	}

	
	
	/**
	 * Called by ConditionsManager whenever conditions are updated.
	 */
	@Override
	public void onConditionsUpdated() {
		updateFromConditions();
	}

	// Updates *all* text from current conditions
	private void updateFromConditions() {
		// Get current conditions
		GeoManager.City city = ConditionsManager.getSelectedCity();
		// Read once and used for every page's SPF recommendation.
		int skinIndex = ConditionsManager.getSkinTypeIndex();
		
		// Updated strings to display
		String locationString = "";
		
		// If there is a city, compile location string from city/country
		if (city != null) {
			List<String> strings = new Vector<String>(2);
			if (city.name != null) { strings.add(city.name); }
			if (city.country != null) { strings.add(city.country); }
			// Null parts are skipped, e.g. "Paris" and "France" give "PARIS\nFRANCE" and a null
			// country gives "PARIS". With no city the button text is "".
			locationString = TextUtils.join("\n", strings).toUpperCase(Locale.getDefault());
		}
		
		// Set the text
		getLocationSettingsButton().setText(locationString);
		
		// Get the page container
		LinearLayout pageLayout = getPager().getContentView();
		
		// Iterate through all the page views in the container
		int numPages = pageLayout.getChildCount();
		// Page i shows today plus i days. Each page works on a clone, so today itself is never
		// shifted.
		Calendar today = Tools.getCalendarForToday();
		for (int i = 0; i < numPages; ++i) {
			// Get the page view
			StartTabPage page = (StartTabPage)(pageLayout.getChildAt(i));
			
			// Calculate the date for this page
			Calendar calendar = (Calendar)(today.clone());
			// DATE rolls over month and year ends, e.g. the 31st plus 1 becomes the 1st of the
			// next month.
			calendar.add(Calendar.DATE, i);
			Date date = calendar.getTime();
			
			// Becomes part of the localization keys, e.g. page 0 reads "START_NEED_TODAY_1" and
			// "START_NEED_TODAY_2", and pages from 2 on use the weekday name.
			String weekdayName = null;
			if (i == 0) {
				weekdayName = "TODAY";
			}
			else if (i == 1) {
				weekdayName = "TOMORROW";
			}
			else {
				// DAY_OF_WEEK is always SUNDAY to SATURDAY, so one case always matches and
				// weekdayName is never left null.
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SUNDAY : { weekdayName = "WEEKDAY_SUN"; break; }
					case Calendar.MONDAY : { weekdayName = "WEEKDAY_MON"; break; }
					case Calendar.TUESDAY : { weekdayName = "WEEKDAY_TUE"; break; }
					case Calendar.WEDNESDAY : { weekdayName = "WEEKDAY_WED"; break; }
					case Calendar.THURSDAY : { weekdayName = "WEEKDAY_THU"; break; }
					case Calendar.FRIDAY : { weekdayName = "WEEKDAY_FRI"; break; }
					case Calendar.SATURDAY : { weekdayName = "WEEKDAY_SAT"; break; }
				}
			}
			
			// Update the SPF heading
			page.getSPFHeading1().setText(LocalizationManager.getKeyUpperCase("START_NEED_" + weekdayName + "_1"));
			page.getSPFHeading2().setText(LocalizationManager.getKeyUpperCase("START_NEED_" + weekdayName + "_2"));
			

			// Get the current conditions
			WeatherManager.UV uv = ConditionsManager.getUV(date);
			// UV and weather are looked up separately, and either can be null on its own. Each
			// fills only its own fields.
			WeatherManager.Weather weather = ConditionsManager.getWeather(date);
			
			// Set default values if we don't have valid forecasts yet
			String spfRatingText = "-";
			// When uv is null, setActualSPF() is not called, so the page keeps its previous target
			// SPF.
			String uvIndexText = "-";
			String sunStrengthString = "-";
			String weatherTempText = "-";
			int weatherIconID = 0;
			
			
			// If we have valid conditions, then set them
			if (uv != null) {
				// Determine the required amount of SPF
				int desiredSPF = ConditionsManager.getRecommendedSPF(skinIndex, uv);
				
				String spfRatingString;
				// Bands: 10 or less is LOW, 30 or more is HIGH, 11 to 29 is MEDIUM. For example,
				// an SPF of 15 reads MEDIUM.
				if (desiredSPF <= 10) {
					spfRatingString = "START_SPF_LOW";
				}
				else if (desiredSPF >= 30) {
					spfRatingString = "START_SPF_HIGH";
				}
				else {
					spfRatingString = "START_SPF_MEDIUM";
				}
				
				// Get localized text for the SPF rating
				spfRatingText = LocalizationManager.getKeyUpperCase(spfRatingString);
				
				// Format the UV index
				uvIndexText = Float.toString(uv.getUVIndex());
				
				// Format the sun strength
				sunStrengthString = uv.getSunStrength() + "%";
				
				// Set the page's actual SPF for the animation loop
				page.setActualSPF(desiredSPF);
			}
			
			// Next, the weather data
			if (weather != null) {
				// Format the temperature
				weatherTempText = ((int)(weather.getTemperatureAverage())) + "°";
				
				// Grab the weather icon
				weatherIconID = weather.getIcon();
			}
			
			// Update page
			page.getSPFRatingText().setText(spfRatingText);
			page.getUVIndexText().setText(uvIndexText);
			page.getSunStrengthText().setText(sunStrengthString);
			// The average temperature is truncated, not rounded: 21.7 shows "21°" and -0.5 shows
			// "0°".
			page.getWeatherText().setText(weatherTempText);
			
			ImageView icon = page.getWeatherIcon();
			// An icon ID of 0 means no weather data. GONE also frees the icon's space, which
			// changes page layout.
			if (weatherIconID == 0) {
				icon.setVisibility(View.GONE);
			}
			else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(weatherIconID);
			}
		}
		
		// Lay out the views now, since we've changed several childrens dimensions
		requestLayout();
		
		// Animate
		animate(false);
	}

	
	
	/**
	 * Starts count up animation.
	 * 
	 * @param reset Whether to reset the text labels to "0" before starting
	 */
	private void animate(boolean reset) { 
		// Only the visible page animates. Other pages start animating in onPagerStopped() once
		// they are scrolled to.
		StartTabPage page = (StartTabPage)(getPager().getCurrentPage());
		if (reset) {
			page.setDisplayedSPF(0, false);
		}
		// Without a reset, the count moves from the gauge's current amount to the target rather
		// than from zero.
		page.setDisplayedSPF(page.getActualSPF(), true);
	}


	/**
	 * Called by the PagerView when it scrolls to a different page.
	 * 
	 * @param pager PagerView The PagerView that scrolled.
	 * @param index int The currently selected page index.
	 */
	@Override
	public void onPagerChanged(PagerView pager, int index) {
		// Runs on every page change while scrolling, so the dots follow before the pager stops.
		getPageIndicator().onPagerChanged(pager, index);
	}


	/**
	 * Called by the PagerView when it scrolls to a different page and then stops.
	 * 
	 * @param pager PagerView The PagerView that scrolled.
	 * @param index int The currently selected page index.
	 */
	@Override
	public void onPagerStopped(PagerView pager, int index) {
		// Reset the other pages
		for (int i = 0; i < pager.getNumberOfPages(); ++i) {
			// Other pages snap to 0 so each one counts up from zero the next time it is shown.
			if (i != index) {
				StartTabPage page = (StartTabPage)(pager.getPage(i));
				page.setDisplayedSPF(0, false);
			}
		}
		
		// Change the animation (if necessary), and start animating
		animate(false);
	}

}
