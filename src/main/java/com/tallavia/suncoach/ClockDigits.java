/*
 * Draws hour, minute and second hands for the current time, plus an optional translucent wedge
 * starting at the hour hand. onLayout derives stroke widths and hand lengths from the diameter, so
 * it must run before onDraw gives them useful values. onDraw reads the system clock each time, so
 * the hands show the time of the latest draw.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.Calendar;

public class ClockDigits extends ClockPart {
	private Calendar calendar;

	private Paint hourPaint;
	private Paint minutePaint;
	private Paint secondPaint;
	private Paint selectionPaint;

	private float hourLength;
	private float minuteLength;
	private float secondLength;
	private float ringRadius;

	/**
	 * Fraction of a full turn the wedge spans from the hour hand; 0 hides it.
	 */
	private double selectionAmount;

	// in-layout
	public ClockDigits(Context context, AttributeSet attrs) {

		super(context, attrs);

		calendar = Calendar.getInstance();

		hourPaint = new Paint();
		hourPaint.setColor(Color.WHITE);
		hourPaint.setAntiAlias(true);
		hourPaint.setStyle(Paint.Style.STROKE);

		minutePaint = new Paint(hourPaint);
		secondPaint = new Paint(hourPaint);

		selectionPaint = new Paint(hourPaint);
		selectionPaint.setStyle(Paint.Style.FILL);
		// Alpha 81 of 255 makes the wedge translucent while keeping the white colour.
		selectionPaint.setAlpha(81);

		selectionAmount = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		float diameter = getDiameter();
		float radius = diameter / 2;

		hourPaint.setStrokeWidth(0.025f * diameter);
		minutePaint.setStrokeWidth(0.01f * diameter);
		secondPaint.setStrokeWidth(0.005f * diameter);

		hourLength = radius * 0.6f;
		minuteLength = radius * 0.82f;
		secondLength = radius * 0.7f;
		ringRadius = radius * 0.03f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		calendar.setTimeInMillis(System.currentTimeMillis());        

		// Calendar.HOUR runs 0 to 11, so every position is a fraction of one turn.
		double hourPosition = calendar.get(Calendar.HOUR) / 12.0;
		double minutePosition = calendar.get(Calendar.MINUTE) / 60.0;
		double secondPosition = calendar.get(Calendar.SECOND) / 60.0;
		
		// Hands move between marks, e.g. 3:30:00 gives minute 0.5 and hour 0.25 + 0.5/12 ≈ 0.292;
		// the second hand moves in whole seconds.
		minutePosition += secondPosition / 60;
		hourPosition += minutePosition / 12;

		drawDigit(canvas, hourPosition, hourLength, hourPaint, false);
		drawDigit(canvas, minutePosition, minuteLength, minutePaint, false);
		drawDigit(canvas, secondPosition, secondLength, secondPaint, true);

		// A selectionAmount of 0.25 sweeps 90 degrees clockwise from the hour hand.
		if (selectionAmount != 0)
			drawSector(canvas, hourPosition, hourPosition + selectionAmount, selectionPaint);
	}

	private void drawDigit(Canvas canvas, double position, float length, Paint paint, boolean ring) {
		double angle = 2 * Math.PI * position - Math.PI / 2;
		float x = (float) (getCenterX() + length * Math.cos(angle));
		float y = (float) (getCenterY() + length * Math.sin(angle));
		canvas.drawLine(getCenterX(), getCenterY(), x, y, paint);
		if (ring) {
			// The ring's centre sits one ring radius beyond the line end, so the circle touches
			// the tip.
			length += ringRadius;
			x = (float) (getCenterX() + length * Math.cos(angle));
			y = (float) (getCenterY() + length * Math.sin(angle));
			canvas.drawCircle(x, y, ringRadius, paint);
		}
	}

	private void drawSector(Canvas canvas, double p1, double p2, Paint paint) {
		float radius = getRadius();
		float centerX = getCenterX();
		float centerY = getCenterY();
		// drawArc measures degrees from three o'clock, hence the -90 to start at twelve.
		float startAngle = (float) (360 * p1 - 90);
		float sweepAngle = (float) (360 * (p2 - p1));
		RectF rf = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// useCenter true closes the arc to the centre, giving a pie wedge.
		canvas.drawArc(rf, startAngle, sweepAngle, true, paint);
	}

	public double getSelectionAmount() {
		return selectionAmount;
	}

	/**
	 * Does not redraw by itself; the new wedge appears on the next onDraw.
	 */
	public void setSelectionAmount(double selectionAmount) {
		this.selectionAmount = selectionAmount;
	}
}
