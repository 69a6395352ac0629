package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * TabHost that also reports when the tab that is already current is selected again, through
 * OnTabReselectListener.
 */
public class ReselectableTabHost extends TabHost {

	public ReselectableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts with no listener, so reselections are ignored until one is set.
		setOnTabReselectListener(null);
	}

	@Override
	public void setCurrentTab(int newTabIndex) {
		int oldTabIndex = getCurrentTab();
		super.setCurrentTab(newTabIndex);

		// If a tab was re-selected then the newTabIndex was the current Tab
		// and getCurrentTab() returned the old tab before the super method
		// was called, so the two match each other.
		if ((newTabIndex == oldTabIndex) && (onTabReselectListener != null)) {
			onTabReselectListener.onTabReselected(newTabIndex);
		}
	}

	public interface OnTabReselectListener {
		public void onTabReselected(int tabIndex);
	}

	public OnTabReselectListener getOnTabReselectListener() {
		return onTabReselectListener;
	}

	/**
	 * Passing null turns reselect callbacks off again.
	 */
	public void setOnTabReselectListener(OnTabReselectListener onTabReselectListener) {
		this.onTabReselectListener = onTabReselectListener;
	}

	private OnTabReselectListener onTabReselectListener;
}
