/*
 * Supplies four activity values to the ChooserView carousel. Each child TextView gets a localized
 * label and an icon drawn above the text.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ActivityChooser extends ChooserView {

	public ActivityChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public List<?> getValues() {
		Vector<String> values = new Vector<String>(4);
		values.add("city");
		values.add("beach");
		values.add("snow");
		values.add("water");
		return values;
	}

	@Override
	public void updateChildView(View view, int valueIndex, Object value) {
		TextView textView = (TextView) view;
		
		// The key is built from the value, e.g. "beach" gives TIMER_ACTIVITY_BEACH. Locale.US
		// keeps the uppercasing independent of the device locale.
		String text = LocalizationManager.getKey("TIMER_ACTIVITY_" + value.toString().toUpperCase(Locale.US) );

		textView.setText(text);

		// The order must match getValues, because valueIndex picks the icon.
		int[] drawables = {
				R.drawable.activity_icon_city,
				R.drawable.activity_icon_beach,
				R.drawable.activity_icon_snow,
				R.drawable.activity_icon_water };

		int drawableID = drawables[valueIndex];

		textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableID, 0, 0);
	}
}
