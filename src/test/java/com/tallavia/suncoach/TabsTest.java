/*
 * Robolectric tests of TabsActivity's tab host, launched for Malaga. One checks the four indicator
 * titles in order. It also checks that each change of tab shows only that tab's content, leaves
 * only its indicator without a foreground, and fires no reselect. The other checks that after a
 * recreate, ConditionsManager's static listener list holds just the new activity's first two tabs.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class TabsTest extends SunCoachCase {

	@Test
	public void tappingATabsIndicatorShowsThatTabAloneAndHighlightsOnlyItsIndicator() throws Exception {
		TabsActivity tabs = launchTabs("Malaga", "Spain", 36.7213f, -4.4214f);
		TabWidget bar = tabs.getTabHost().getTabWidget();
		String[] titles = {"Start", "Timer", "Guide", "Information"};
		assertEquals(titles.length, bar.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) bar.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		}

		// A change of tab is no reselection
		List<Integer> reselected = new ArrayList<Integer>();
		// Records each reselection; every tab in the loop differs from the one before it, so the
		// list must stay empty.
		tabs.getTabHost().setOnTabReselectListener(reselected::add);
		for (int current : new int[] {1, 2, 3, 0}) {
			openTab(tabs, current);
			assertEquals(current, tabs.getTabHost().getCurrentTab());
			for (int i = 0; i < titles.length; i++) {
				assertEquals(i == current ? View.VISIBLE : View.GONE, ((View) tabs.getTabs().get(i)).getVisibility());
				// The current indicator is the one whose foreground is null, and every other
				// indicator has one.
				assertEquals(i == current, ((FrameLayout) bar.getChildTabViewAt(i)).getForeground() == null);
			}
		}
		assertEquals(0, reselected.size());
	}

	@Test
	public void aRecreatedTabsActivityLeavesOnlyItsOwnTabsListening() throws Exception {
		launchAfterFirstRun();
		ActivityController<TabsActivity> tabs = start(TabsActivity.class, null);
		tabs.recreate();
		// Compared as ordered lists, so a tab still registered by the destroyed activity would
		// make the two lists differ.
		List<Tab> listening = tabs.get().getTabs().subList(0, 2);
		assertEquals(listening, ReflectionHelpers.getStaticField(ConditionsManager.class, "listeners"));
	}
}
