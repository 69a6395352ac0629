/*
 * Draws a clock face: an outer ring, sixty tick marks with a longer one every fifth, and a filled
 * centre dot. Every size is a fraction of getDiameter(), so the face scales with the view.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ClockBase extends ClockPart {
	private Paint circlePaint = new Paint();
	private Paint markPaint;
	private Paint dotPaint;

	// in-layout
	public ClockBase(Context context, AttributeSet attrs) {

		super(context, attrs);

		circlePaint.setColor(Color.WHITE);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);

		markPaint = new Paint(circlePaint);
		dotPaint = new Paint(circlePaint);
		dotPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float diameter = getDiameter();

		float radius = diameter / 2;
		float centerX = getCenterX();
		float centerY = getCenterY();

		// Widths are recomputed on each draw, e.g. a 200 px diameter gives a 5 px ring and 2.4 px
		// marks.
		circlePaint.setStrokeWidth(0.025f * diameter);
		markPaint.setStrokeWidth(0.012f * diameter);
		float bigMarkLength = 0.052f * diameter;
		float smallMarkLength = 0.025f * diameter;
		float dotRadius = 0.03f * diameter;

		// The radius is inset by half the stroke so the ring stays inside the diameter.
		canvas.drawCircle(centerX, centerY, radius - circlePaint.getStrokeWidth() / 2, circlePaint);

		for (int i = 0; i < 60; i++) {
			float position = i / 60f;

			// Subtracting a quarter turn puts position 0 at twelve o'clock, moving clockwise in
			// screen coordinates.
			double angle = 2 * position * Math.PI - Math.PI / 2;
			
			double c = Math.cos(angle);
			double s = Math.sin(angle);

			// Each mark starts on the ring's centre line and runs inward by its length.
			float distance = radius - circlePaint.getStrokeWidth() / 2;

			float ax = (float) (centerX + distance * c);
			float ay = (float) (centerY + distance * s);
			
			if (i % 5 == 0)
				distance -= bigMarkLength;
			else
				distance -= smallMarkLength;
			
			float bx = (float) (centerX + distance * c);
			float by = (float) (centerY + distance * s);

			canvas.drawLine(ax, ay, bx, by, markPaint);
		}
		
		canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
	}
}
