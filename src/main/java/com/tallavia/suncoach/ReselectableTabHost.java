package com.tallavia.suncoach;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class ReselectableTabHost extends TabHost {

	public ReselectableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTabReselectListener(null);
	}

	@Override
	public void setCurrentTab(int newTabIndex) {
		super.setCurrentTab(newTabIndex);

		// If a tab was re-selected then the newTabIndex was the current Tab
		// and ...getCurrentTab() returns the old tab
		// and the two have to match each other after the super method is
		// called.
		if ((newTabIndex == getCurrentTab()) && (onTabReselectListener != null)) {
			onTabReselectListener.onTabReselected(newTabIndex);
		}
	}

	public interface OnTabReselectListener {
		public void onTabReselected(int tabIndex);
	}

	public OnTabReselectListener getOnTabReselectListener() {
		return onTabReselectListener;
	}

	public void setOnTabReselectListener(OnTabReselectListener onTabReselectListener) {
		this.onTabReselectListener = onTabReselectListener;
	}

	private OnTabReselectListener onTabReselectListener;
}
