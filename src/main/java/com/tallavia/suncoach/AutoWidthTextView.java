package com.tallavia.suncoach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoWidthTextView extends TextView {
    private float maxTextSize;
    private float maxWidth;

    public AutoWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxWidth = 0.0f;
        this.maxTextSize = getPaint().getTextSize();
    }

    @SuppressLint({"DrawAllocation"})
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        if (specMode == 1073741824 || specMode == Integer.MIN_VALUE) {
            this.maxWidth = (float) MeasureSpec.getSize(widthMeasureSpec);
        }
        if (this.maxWidth != 0.0f) {
            TextPaint paint = getPaint();
            float desiredTextSize = this.maxTextSize;
            float desiredHeight = 0.0f;
            boolean found = false;
            String string = getText().toString();
            paint.setTextSize(this.maxTextSize);
            while (!found) {
                Rect bounds = new Rect();
                paint.getTextBounds(string, 0, string.length(), bounds);
                float width = (float) (bounds.width() + 10);
                desiredHeight = ((float) bounds.height()) + ((float) bounds.height()) * 0.5f;
                if (width > this.maxWidth) {
                    paint.setTextSize(paint.getTextSize() - 1.0f);
                } else {
                    found = true;
                }
            }
            setTextSize(0, paint.getTextSize());
            boolean specMeasuredHeight = MeasureSpec.getMode(heightMeasureSpec) == 1073741824;
            if (specMeasuredHeight) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (((float) size) > desiredHeight) {
                    desiredHeight = (float) size;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) desiredHeight, 1073741824);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
