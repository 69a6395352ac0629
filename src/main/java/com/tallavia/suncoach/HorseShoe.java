/*
 * Custom View that draws a horseshoe-shaped gauge over a 270° arc. The first amount of it, as a
 * fraction, is opaque white and the rest translucent white. drawSection draws both parts as filled
 * ring segments. Each has an outer radius of half the view's smaller side and a thickness of 13%
 * of its width.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HorseShoe extends View {
	private float amount = 0;
	private Paint whitePaint = new Paint();
	private Paint transparentPaint;
	
	// Constructor
	public HorseShoe(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAntiAlias(true);
		transparentPaint = new Paint(whitePaint);
		// Copies the white paint, anti-aliasing included, and lowers alpha to 0x51 of 0xFF for the
		// unfilled part.
		transparentPaint.setAlpha(0x51);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSection(canvas, 0, this.amount, whitePaint);
		drawSection(canvas, this.amount, 1, transparentPaint);
	}
	
	private void drawSection(Canvas canvas, float from, float to, Paint paint) {
		// Normalize
		float startAngle = 135f;
		float endAngle = 405f;
		float angleRange = endAngle - startAngle;
		// Maps fractions onto 135°..405°, measured clockwise from the positive x axis as Android
		// arcs are, which leaves the gap at the bottom. Amount 0.5 gives 135 + 0.5 × 270 = 270°,
		// straight up.
		startAngle += from * angleRange;
		endAngle = 135f + to * angleRange;
		
		// Draw horse shoe path
		Path path = new Path();
		
		float thickness = getWidth() * 0.13f;
		
		float radius = Math.min(getWidth(), getHeight()) / 2.0f;
		float centerX = getWidth() / 2;
		float centerY = getHeight() / 2;
		RectF outerRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// The outer arc runs forward and the inner arc backward; arcTo joins them with straight
		// lines, so the path encloses the segment, and the paint's default fill style fills it.
		path.arcTo(outerRect, startAngle, endAngle - startAngle);
		
		radius -= thickness;
		RectF innerRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		path.arcTo(innerRect, endAngle, startAngle - endAngle);
		
		canvas.drawPath(path, paint);
	}
	
	/**
	 * The new value shows only at the next onDraw; this setter does not request a redraw.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public float getAmount() {
		return this.amount;
	}
}
