/*
 * Offers six skin types as dial entries, ordered from very fair to very dark, and paints each
 * child view with the colour at the same index.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Vector;

/*
 * Custom dial picker for skin types
 */
public class SkinTypeChooser extends ChooserView {
	public SkinTypeChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public List<?> getValues() {
		List<String> values = new Vector<String>(6);

		values.add("VERY_FAIR");
		values.add("FAIR");
		values.add("FAIR_TO_MEDIUM");
		values.add("OLIVE");
		values.add("DARK");
		values.add("VERY_DARK");

		return values;
	}

	@Override
	public void updateChildView(View view, int index, Object object) {
		// The order of this array must match getValues, because index selects the colour; an index
		// above five would throw ArrayIndexOutOfBoundsException.
		int[] colors = new int[] { R.color.skintype_very_fair,
				R.color.skintype_fair, R.color.skintype_fair_to_medium,
				R.color.skintype_olive, R.color.skintype_dark,
				R.color.skintype_very_dark, };

		// In a FrameLayout child, the colour goes on its first child and leaves the frame itself
		// unchanged.
		if (view instanceof FrameLayout) {
			((FrameLayout) view).getChildAt(0).setBackgroundResource(
					colors[index]);
		} else {
			view.setBackgroundResource(colors[index]);
		}
	}
}
