/*
 * Caps a RelativeLayout to a square bound when the parent constrains both width and height;
 * otherwise measurement is left to RelativeLayout unchanged.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width;
        int height;

        // When both dimensions are constrained, limit both to the smaller one.
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED &&
            View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) 
    	{
    		width = View.MeasureSpec.getSize(widthMeasureSpec);
    		height = View.MeasureSpec.getSize(heightMeasureSpec);

    		// For example, 480 by 800 becomes at most 480 by 480; because AT_MOST only caps the
    		// size, the children may still yield a smaller, non-square result.
    		width = height = Math.min(width, height);

    		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
    		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
    	}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
