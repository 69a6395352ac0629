package com.tallavia.suncoach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One day's page in the start pager. It animates the SPF gauge and counter towards a target set by
 * StartTab.
 */
public class StartTabPage extends FrameLayout {
	
	// Animation control
	private Timer timer;
	/**
	 * Stops a second AnimateTask from being scheduled while one is still running on the shared
	 * timer.
	 */
	private boolean isAnimating;
	private int displayedSPF;
	/**
	 * Value passed from the timer thread to SetSPFTextRunnable, which applies it on the UI thread.
	 */
	private int currentSPFText;
	private int actualSPF;
	private float currentSPFRatingAlpha;
	private SetSPFTextRunnable setSPFTextRunnable;
	
	
	/**
	 * Default constructor.
	 * 
	 * @param Context The context.
	 * @param AttributeSet The initialisation attributes
	 */
	public StartTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflate the view with layout resource
		inflate(context, R.layout.tab_start_page, this);
		
		// Set up the view
		getUVIndexHeading().setText(LocalizationManager.getKeyUpperCase("START_UV_INDEX"));
		getSunStrengthHeading().setText(LocalizationManager.getKeyUpperCase("START_SUN_STRENGTH"));
		getWeatherHeading().setText(LocalizationManager.getKeyUpperCase("START_WEATHER"));
		
		// Set up the animation 
		timer = new Timer();
		isAnimating = false;
		actualSPF = 0;
		displayedSPF = 0;
		currentSPFText = 0;
		currentSPFRatingAlpha = 1f;
		getSPFValueText().setText(Integer.toString(0));
		setSPFTextRunnable = new SetSPFTextRunnable();
	}
	
	
	/**
	 * Called by the layout system to determine the size of this view and it's children.
	 * @param widthMeasureSpec The current width measure spec.
	 * @param heightMeasureSpec The current height measure spec.
	 */
	@SuppressLint({"NewApi", "DrawAllocation"})
	@Override
	@SuppressWarnings("deprecation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This view's height is determined by the height of the other elements.
	
	    // Force the width to fill parent
	    WindowManager wm = (WindowManager)(getContext().getSystemService(Context.WINDOW_SERVICE));
	    Display display = wm.getDefaultDisplay();
	    int displayWidth = 0;
		// Where Display.getSize is not available, the call throws NoSuchMethodError and the older
		// getWidth() is used instead.
		try {
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
		}
		catch (NoSuchMethodError e) { // Fall back to deprecated method
			displayWidth = display.getWidth();
		}

		// The width is forced to the full display width whatever the parent offers, so each pager
		// page is exactly one screen wide.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY);

		// Let the base class do the actual heavy lifting
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	// Inline getters for convenience
	public TextView getSPFHeading1() { return (TextView)(findViewById(R.id.spf_heading_1)); }
	public TextView getSPFHeading2() { return (TextView)(findViewById(R.id.spf_heading_2)); }
	public TextView getSPFValueText() { return (TextView)(findViewById(R.id.spf_value)); }
	public TextView getSPFRatingText() { return (TextView)(findViewById(R.id.spf_rating)); }
	public TextView getUVIndexHeading() { return (TextView)(findViewById(R.id.uv_index_heading)); }
	public TextView getUVIndexText() { return (TextView)(findViewById(R.id.uv_index_value)); }
	public TextView getSunStrengthHeading() { return (TextView)(findViewById(R.id.sun_strength_heading)); }
	public TextView getSunStrengthText() { return (TextView)(findViewById(R.id.sun_strength_value)); }
	public TextView getWeatherHeading() { return (TextView)(findViewById(R.id.weather_heading)); }
	public TextView getWeatherText() { return (TextView)(findViewById(R.id.weather_value)); }
	public ImageView getWeatherIcon() { return (ImageView)(findViewById(R.id.weather_icon)); }
	public HorseShoe getHorseShoe() { return (HorseShoe)(findViewById(R.id.horse_shoe)); }

	
	/**
	 * Starts the count-up animation to the given SPF value.
	 * 
	 * @param spf The recommended SPF value to display
	 * @param animate Whether to animate or not
	 */
	public void setDisplayedSPF(int spf, boolean animate) {
		// Store the desired spf
		displayedSPF = spf;
		
		
		// Get the HorseShoe
		HorseShoe horseShoe = getHorseShoe();
		
		// Start the animation timer?
		if (animate) {
			// Start the timer if we're not already animating
			if (!isAnimating) {
				isAnimating = true;
				// The first tick runs at once and then every 25 ms. The task runs on the Timer
				// thread, not the UI thread.
				timer.schedule(new AnimateTask(), 0, 25);
			}
		}
		else {
			// Not animating? Snap to value.
			horseShoe.setAmount(spf / 50f);
			// This path runs on the caller's (UI) thread, so it invalidates directly. The timer
			// path has to use postInvalidate().
			horseShoe.invalidate();
			
			// Update the text fields
			currentSPFText = spf;
			// Run directly rather than posted, so the labels match the snapped value at once.
			setSPFTextRunnable.run();
		}
	}
	
	
	/**
	 * Stores the actual spf that we wish to display, and will animate towards it.
	 * 
	 * @param spf The current forecasted SPF.
	 */
	public void setActualSPF(int spf) {
		// Only stores the goal. Nothing moves until setDisplayedSPF() is called with this value.
		actualSPF = spf;
	}
	
	
	/**
	 * Gets the current actual SPF that we want to animate towards.
	 * 
	 * @return The currently goal SPF for the animation task.
	 */
	public int getActualSPF() {
		return actualSPF;
	}
	
	
	
	
	
	
	// -----------------------------------------------------//
	// -------- Private classes ------------------------------//
	// -----------------------------------------------------//
	
	// Timer to perform the value animation
	private class AnimateTask extends TimerTask {
		@Override
		public void run() {
			HorseShoe horseShoe = getHorseShoe();
			if (horseShoe != null) {
				// Start with the current value
				float currentAmount = horseShoe.getAmount();
				// Gauge scale is SPF / 50, e.g. SPF 30 gives 0.6 and SPF 50 fills the gauge at
				// 1.0.
				float displayedAmount = displayedSPF / 50f;
				
				// Adjust towards the desired value
				float diff = displayedAmount - currentAmount;
				// Each tick closes 25% of the remaining gap. From 0 to 0.6 that takes about 23
				// ticks (about 0.6 s) before the gap drops below 0.001.
				if (Math.abs(diff) < 0.001) {
					// Close enough - stop animation
					currentAmount = displayedAmount;
					isAnimating = false;
					// Cancels only this task. The Timer stays usable for the next schedule() call.
					cancel();
				}
				else {
					// Nudge towards the actual value
					currentAmount += (diff * 0.25);
				}
			
				// Update the horseshoe
				horseShoe.setAmount(currentAmount);
				horseShoe.postInvalidate();
				
				// Update the text as well
				currentSPFText = Math.round(currentAmount * 50);
				// TextViews may only be touched on the UI thread, hence post(). Example: amount
				// 0.2625 gives round(13.125) = 13.
				post(setSPFTextRunnable);
			}
		}
	}

	// Runnable used to set the text of the SPF textview from the animation task
	private class SetSPFTextRunnable implements Runnable {
		@Override
		public void run() {
			// Update the labels
			getSPFValueText().setText(Integer.toString(currentSPFText));
			
			// Rating label cross-fades between SPF ratings
			TextView ratingText = getSPFRatingText();
			// The rating is fully opaque when the gauge sits at the target and fades to 0 at 0.2
			// of gauge (10 SPF) away. Example: target 30 (0.6) and gauge 0.5 give alpha 0.5.
			currentSPFRatingAlpha = Math.max(
					0f,
					1f - Math.abs((getHorseShoe().getAmount() - (actualSPF / 50f)) * 5f)
			);
			// Maps alpha 0..1 to 0..255.
			ratingText.setTextColor(ratingText.getTextColors().withAlpha((int)(currentSPFRatingAlpha * 255f)));
		}
	}
	
}
