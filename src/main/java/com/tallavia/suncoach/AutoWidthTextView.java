/*
 * Shrinks the text size until the single-line glyph bounds fit the width the parent offers, then
 * sets the height from the resulting text. onMeasure restarts from the size set at construction on
 * every pass, so text can grow again when the width increases. The last bounded width is kept for
 * later passes.
 */
package com.tallavia.suncoach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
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
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // Only an EXACTLY or AT_MOST width updates maxWidth; an UNSPECIFIED pass reuses the
            // previous one, and while it is still 0 no fitting happens.
            this.maxWidth = MeasureSpec.getSize(widthMeasureSpec);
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
                // Ten pixels are reserved beyond the measured glyph bounds before comparing with
                // maxWidth.
                float width = bounds.width() + 10;
                // The height is one and a half times the glyph bounds height, e.g. 20 px bounds
                // give 30 px.
                desiredHeight = bounds.height() + bounds.height() * 0.5f;
                if (width > this.maxWidth) {
                    paint.setTextSize(paint.getTextSize() - 1.0f);
                } else {
                    found = true;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
            // An exact parent height larger than the computed one is kept; a smaller one is
            // replaced by the text height, and the result is always passed on as EXACTLY.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (size > desiredHeight) {
                    desiredHeight = size;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) desiredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
