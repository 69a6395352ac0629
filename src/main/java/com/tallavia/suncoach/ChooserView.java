/*
 * Implements a wrapping horizontal picker. The scroll view holds one LinearLayout whose children
 * are each as wide as the view, and the middle child shows the selected value. A swipe, fling or
 * previous/next call smooth-scrolls to a neighbouring child. When that scroll settles, reset(true)
 * shifts selectedIndex by the children moved, rebinds every child, calls the listener and jumps
 * back to the middle child. Subclasses supply the values and bind each child.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public abstract class ChooserView extends HorizontalScrollView {

	/**
	 * Called only from reset after a settled move changes the selection; setValueIndex does not
	 * trigger it.
	 */
	public interface ChooserListener {
		public void onChooserChanged(ChooserView chooser,
				Object selectedValue,
				int selectedValueIndex);
	}

	private GestureDetector gestureDetector;
	
	private int selectedIndex = 0;
	
	/**
	 * Target x of the running smooth scroll; onScrollChanged compares the scroll position against
	 * it to detect arrival.
	 */
	private int releaseToX;
	/**
	 * Cleared when a smooth scroll starts and set by the first reset(true) after it, so one
	 * settled move shifts the selection at most once.
	 */
	private boolean touchHadEffect;
	private boolean touchIsDown = false;
	
	private ChooserListener listener;
	
	public ChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		gestureDetector = new GestureDetector(context, new GestureListener());
		listener = null;
	}
	
	abstract public List<?> getValues();
	abstract public void updateChildView(View view, int valueIndex, Object valueObject);

	public int getValueIndex() {
		return selectedIndex;
	}

	public void setValueIndex(int valueIndex) {
		selectedIndex = valueIndex;
		updateChildViews();
	}

	public ChooserListener getListener() {
		return listener;
	}

	public void setListener(ChooserListener listener) {
		this.listener = listener;
	}

	public Object getValue()
	{
		return getValues().get(selectedIndex);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Widths may change on layout, so the view is re-centred before the children are rebound.
		reset(false);
		updateChildViews();
	}

	private void reset(boolean change) {
		int width = getWidth();
		int noOfChildren = getNumberOfChildren();

		if (width == 0 || noOfChildren == 0) {
			return;
		}

		int centeredChildIdx = noOfChildren / 2;

		if (change && !touchHadEffect) {
			touchHadEffect = true;

			int scrollViewMidPointX = getScrollX() + width / 2;
			// E.g. width 300 with five children rests at 600; after moving right to 900 the
			// midpoint 1050 gives child 3, a step of +1.
			int currentPhysicallySelectedChildIdx = Math.round(scrollViewMidPointX / width);

			int step = currentPhysicallySelectedChildIdx - centeredChildIdx;
			if (step != 0) {
				selectedIndex += step;

				List<?> values = getValues();

				// Wraps the shifted index so the list loops, e.g. with 4 values an index of -1
				// becomes 3.
				while (selectedIndex < 0)
					selectedIndex += values.size();

				while (selectedIndex >= values.size())
					selectedIndex -= values.size();
				
				updateChildViews();
				
				if (listener != null)
				{
					Object value = values.get(selectedIndex);
					listener.onChooserChanged(this, value, selectedIndex);
				}
			}
		}

		int xOfCenteredChild = centeredChildIdx * width;
		// The two-argument View.scrollTo jumps without animation and bypasses scrollTo(int), so
		// releaseToX and touchHadEffect are left as they are.
		scrollTo(xOfCenteredChild, 0);
	}

	public void previous() {
		scrollDirection(-1);
	}

	public void next() {
		scrollDirection(1);
	}

	private void scrollDirection(int direction) {
		int width = getWidth();
		int noOfChildren = getNumberOfChildren();
		int centeredChildIdx = noOfChildren / 2;
		int newlyCenteredChildIdx = centeredChildIdx + direction;
		// Moves one child width from the centre; the selection changes only once the scroll
		// arrives and reset(true) runs.
		scrollTo(width * newlyCenteredChildIdx);
	}

	private int getNumberOfChildren() {
		LinearLayout linearLayout = getContentView();
		int width = getWidth();
		int totalWidth = linearLayout.getWidth();
		// The child count is inferred from widths, e.g. 1500 px of content in a 300 px view gives
		// 5, centre index 2.
		return Math.round(totalWidth / (float) width);
	}

	private void updateChildViews() {
		LinearLayout linearLayout = getContentView();
		int noOfChildren = getNumberOfChildren();
		int centeredChildIdx = noOfChildren / 2;
		
		List<?> values = getValues();

		for (int childIdx = 0; childIdx < linearLayout.getChildCount(); childIdx++) {
			View childView = linearLayout.getChildAt(childIdx);
			
			// Maps each child to a value relative to the centre, e.g. 5 children, 4 values,
			// selection 0: the children show 2, 3, 0, 1, 2.
			int valueIndex = childIdx - centeredChildIdx + selectedIndex;
			while (valueIndex < 0) valueIndex += values.size();
			while (valueIndex >= values.size()) valueIndex -= values.size();
			
			Object value = values.get(valueIndex);
			
			updateChildView(childView, valueIndex, value);
		}
	}

	private LinearLayout getContentView() {
		return (LinearLayout) getChildAt(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		if (!handled) {	    
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchIsDown = true;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchIsDown = false;
				int width = getWidth();		
				int scrollViewMidPointX = getScrollX() + width / 2;
				// On release, the child under the midpoint is snapped to, and super is not called
				// for these actions.
				int currentPhysicallySelectedChildIdx = Math.round(scrollViewMidPointX / width);
				int xOfNewlyCenteredView = currentPhysicallySelectedChildIdx * width;
				scrollTo(xOfNewlyCenteredView);
				return true;
			}
			handled = super.onTouchEvent(ev);
		}
		return handled;
	}   

	public void scrollTo(int x) {

		// If already at the target no scroll change will fire, so the move is settled directly.
		if (getScrollX() == x) {
			reset(true);
		} else {		
			touchHadEffect = false;
			releaseToX = x;
			smoothScrollTo(releaseToX, 0);
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			touchIsDown = false;
			int width = getWidth();

			int totalWidth = getContentView().getWidth();
			int noOfViews = Math.round(totalWidth / (float) width);
			int currentlyCenteredViewIdx = noOfViews / 2;
			int currentlyCenteredViewX = currentlyCenteredViewIdx * width;

			int x;
			// A negative velocity, finger moving left, advances to the child right of centre.
			if (velocityX < 0) {
				x = currentlyCenteredViewX + width;		        		    
			} else {					
				x = currentlyCenteredViewX - width;
			}

			scrollTo(x);

			return true;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		// Arrival is ignored while a finger is down, so a drag passing the target does not commit.
		if (!touchIsDown && 
				getScrollX() == releaseToX) {
			reset(true);
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}
}
