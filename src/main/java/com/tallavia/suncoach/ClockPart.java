package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/*
 * Base of the timer's clock layers: the face fits the view, centred in it.
 */
public abstract class ClockPart extends View {

	// in-layout
	public ClockPart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getDiameter() {
		return Math.min(getWidth(), getHeight());
	}

	public float getRadius() {
		return getDiameter() / 2;
	}

	public float getCenterX() {
		return getWidth() / 2f;
	}

	public float getCenterY() {
		return getHeight() / 2f;
	}
}
