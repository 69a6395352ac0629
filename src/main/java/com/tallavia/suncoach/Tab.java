package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base for tab views. Subclasses supply the layout ID, and the lifecycle hooks do nothing unless
 * overridden.
 */
public abstract class Tab extends FrameLayout {
	
	// The actual view resource
	private View contentView;
	
	
	/**
	 * Constructor.
	 * @param context Context The context.
	 * @param attrs AttributeSet The initialisation attributes.
	 */
	public Tab(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The content view is a straight inflated layout ID
		LayoutInflater inflater = LayoutInflater.from(context);
		// getContentLayoutID() is called during this constructor, before the subclass constructor
		// runs, so it must not rely on subclass state. With a null root, the layout's own root
		// layout params are dropped, and addView() fills this frame instead.
		contentView = inflater.inflate(getContentLayoutID(), null, false);
		addView(contentView);
	}
	
	
	/**
	 * Returns the layout resource ID.
	 * @return int The layout ID
	 */
	public abstract int getContentLayoutID();

	
	/**
	 * Returns the content view for the tab
	 * @return View The content view
	 */
	protected View getContentView() {
		return contentView;
	}
	
	
	/**
	 * Called by the TabView when a button is pressed.
	 * @param buttonID int The ID of the button.
	 */
	public void onButtonPressed(int buttonID) {
		// Default for tabs without buttons. Only prints and ignores buttonID.
		System.out.println("Unknown button pressed!");
	}
	

	/**
	 * Called by TabView when the tab is first displayed.
	 */
	public void onActivate() {
	}
	
	
	/**
	 * Called by TabView when the currently-selected tab is clicked on again.
	 */
	public void onReselect() {
	}

	
	/**
	 * Called by the main activity when the app is suspended, or obscured by another page.
	 */
	public void onPause() {
	}
	
	
	/**
	 * Called by the main activity when the app is un-paused, or resumed after suspension.
	 */
	public void onResume() {
	}
	
	
	/**
	 * Called by the main activity when the app is being destroyed.
	 */
	public void onDestroy() {
	}
}
