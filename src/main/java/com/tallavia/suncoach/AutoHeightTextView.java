/*
 * Shrinks the text size until the wrapped text fits a height limit read from the layout's
 * maxHeight attribute, then measures the view to exactly that text height. onMeasure remembers the
 * last bounded width and refits on every pass. Each fit starts again from the size set at
 * construction, so the text can grow back when more room appears.
 */
package com.tallavia.suncoach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoHeightTextView extends TextView {
    private float maxHeight;
    private float maxTextSize;
    private float maxWidth;

    public AutoHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxWidth = 0.0f;
        this.maxTextSize = getPaint().getTextSize();
        // Every character other than digits and dots is stripped, so "40dp" gives 40. That number
        // is then multiplied by StyleManager.getDensity().
        this.maxHeight = Float.parseFloat(attrs.getAttributeValue(null, "maxHeight").replaceAll("[^\\d.]", "")) * StyleManager.getDensity();
    }

    @SuppressLint({"DrawAllocation"})
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            // An UNSPECIFIED width keeps the previous bounded width. Until a bounded width
            // arrives, maxWidth stays 0 and no fitting is done.
            this.maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (this.maxWidth != 0.0f) {
            TextPaint paint = getPaint();
            float height = 0.0f;
            boolean found = false;
            String string = getText().toString();
            paint.setTextSize(this.maxTextSize);
            float spacingmult = 1.0f;
            float spacingadd = 0.0f;
            while (!found) {
                StaticLayout layout = new StaticLayout(string,
                        paint,
                        (int) this.maxWidth,
                        Layout.Alignment.ALIGN_CENTER,
                        spacingmult,
                        spacingadd,
                        true);
                // Two density units are added above the StaticLayout height as padding, and this
                // padded value is what is compared and later used as the exact height.
                height = layout.getHeight() + 2.0f * StyleManager.getDensity();
                if (height > this.maxHeight) {
                    // Steps down one pixel per pass, rebuilding the layout each time with the same
                    // width and alignment.
                    paint.setTextSize(paint.getTextSize() - 1.0f);
                } else {
                    found = true;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
