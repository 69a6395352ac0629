/*
 * Offers the SPF values from ConditionsManager as dial entries, in the order it returns them, and
 * renders each entry as its number in a TextView.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/*
 * Custom dial picker for SPF values
 */
public class SPFChooser extends ChooserView {

	public SPFChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public List<?> getValues() {
		// The capacity of six only sizes the Vector at creation; it grows if more values are
		// returned.
		List<Integer> values = new Vector<Integer>(6);
		int possible[] = ConditionsManager.getPossibleSPFValues();

		for (int n = 0; n < possible.length; n++) {
			values.add(possible[n]);
		}

		return values;
	}

	@Override
	public void updateChildView(View view, int index, Object object) {
		TextView textView = (TextView) view;
		int value = (Integer) object;

		// An SPF of 1 is shown as 0.
		if (value == 1)
			value = 0;
		textView.setText(String.valueOf(value));
	}
}
