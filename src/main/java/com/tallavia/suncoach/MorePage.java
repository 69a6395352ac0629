/*
 * FrameLayout page filled from the more_page layout for one text key prefix and an optional image.
 * The image is hidden when its id is 0. The heading comes from prefix_HEADING, and the subheading
 * shows only when prefix_SUBHEADING exists. padHeading toggles the padder view, and the
 * prefix_TEXT body goes to a TextWebView. onMeasure makes every page exactly as wide as the
 * screen.
 */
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

public class MorePage extends FrameLayout {
	public MorePage(Context context, AttributeSet attributes) {
		super(context, attributes);
	}	
	
	public MorePage(Context context, String textID, int imageID, boolean padHeading) {
		super(context);
		
		// The 0 width here is replaced in onMeasure by the screen width.
		setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
		inflate(context, R.layout.more_page, this);
		// Runs after inflate so the inflated children are already in place.
		StyleManager.setFont(this);
		
		// Set Image
		ImageView imageView = getImageView();
		if(imageID == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageResource(imageID);
			imageView.setVisibility(View.VISIBLE);
		}
		
		// Heading
		getHeadingView().setText(LocalizationManager.getKeyUpperCase(textID + "_HEADING"));
		// Sub-heading
		String subHeadingKey = textID + "_SUBHEADING";
		TextView subHeading = getSubHeadingView();
		// hasKey is needed because getKey would return the key name rather than nothing.
		if(LocalizationManager.hasKey(subHeadingKey)) {
			subHeading.setText(LocalizationManager.getKeyUpperCase(subHeadingKey));
			subHeading.setVisibility(View.VISIBLE);
		} else {
			subHeading.setVisibility(View.GONE);
		}
		// Heading Padding View
		View padderView = getHeadingPaddingView();
		padderView.setVisibility(padHeading ? View.VISIBLE : View.GONE);
		// Text
		getTextWebView().text = LocalizationManager.getKey(textID + "_TEXT");
		getTextWebView().updateHTML();
	}
	
	//
	// Getters
	//
	
	private ImageView getImageView() {
		// Each getter looks up the child view by id on every call.
		return (ImageView)findViewById(R.id.image);
	}
	
	private View getHeadingPaddingView() {
		return findViewById(R.id.padder);
	}
	
	private TextWebView getTextWebView() {
		return (TextWebView)findViewById(R.id.text);
	}
	
	private TextView getHeadingView() {
		return (TextView)findViewById(R.id.heading);
	}
	
	private TextView getSubHeadingView() {
		return (TextView)findViewById(R.id.sub_heading);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({"NewApi", "DrawAllocation"}) // DrawAllocation for Point
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		int screenWidth;
		// getSize is the newer Display call; where it is missing, NoSuchMethodError sends the code
		// to the older getWidth.
		try {
			Point size = new Point();
	        display.getSize(size);
	        screenWidth = size.x;
        } catch(NoSuchMethodError e) {
        	screenWidth = display.getWidth();
        }
		
		// EXACTLY with the screen width overrides whatever width the parent offered; the height
		// spec passes through unchanged.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
	}
}
