/*
 * Exercises the tabs that show a menu and a pager. Tapping a menu row opens that topic's pages,
 * and either the back button or a second tap on the tab's indicator brings the menu back. Both
 * tests first open the tabs for a chosen city, then select tab 2 or tab 3.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class MoreTabTest extends SunCoachCase {

	private TabsActivity tabs;

	/**
	 * Keeps the TabsActivity in a field so a test can tap the same tab indicator again later.
	 */
	private MoreTab open(int index, int tabID) throws Exception {
		tabs = launchTabs("Malaga", "Spain", 36.7213f, -4.4214f);
		openTab(tabs, index);
		return tabs.findViewById(tabID);
	}

	private PagerView openTopic(MoreTab tab, int item) {
		LinearLayout menu = tab.findViewById(R.id.menu);
		// Topic n is taken to be the menu's child at index 2n, and a second of looper time passes
		// before the pager is read.
		menu.getChildAt(item * 2).performClick();
		idle(1000);
		return tab.findViewById(R.id.pager);
	}

	private static String heading(PagerView pager, int page) {
		return ((TextView) pager.getPage(page).findViewById(R.id.heading)).getText().toString();
	}

	@Test
	public void aGuideTopicOpensItsPagesAndBackReturnsToTheMenu() throws Exception {
		MoreTab guide = open(2, R.id.tab_guide);
		assertEquals("SUN SMART", ((TextView) guide.findViewById(R.id.item_heading)).getText().toString());

		PagerView pager = openTopic(guide, 0);
		assertTrue(guide.isShowingPage());
		assertFalse(guide.isShowingMenu());
		assertEquals(7, pager.getNumberOfPages());
		assertEquals("COVER UP", heading(pager, 0));
		assertEquals(LocalizationManager.getKey("MORE_SUN_SMART_1_TEXT"), ((TextWebView) pager.getPage(0).findViewById(R.id.text)).text);

		guide.findViewById(R.id.back_button).performClick();
		idle(1000);
		assertTrue(guide.isShowingMenu());
		assertFalse(guide.isShowingPage());
		// Going back to the menu also leaves the pager empty.
		assertEquals(0, pager.getNumberOfPages());
	}

	@Test
	public void disabledPagesAreLeftOutAndTappingTheTabAgainReturnsToTheMenu() throws Exception {
		MoreTab information = open(3, R.id.tab_information);
		Map<String, String> strings = ReflectionHelpers.getStaticField(LocalizationManager.class, "stringTable");
		// Only the "yes" flag should drop a page; the "no" flag leaves the third products page in
		// place.
		strings.put("MORE_PRODUCTS_2_DISABLED", "yes");
		strings.put("MORE_PRODUCTS_3_DISABLED", "no");

		PagerView pager = openTopic(information, 0);
		assertEquals(11, pager.getNumberOfPages());
		assertEquals("SUN ZONE", heading(pager, 0));
		assertEquals("SUN ZONE WHITE", heading(pager, 1));
		assertEquals("HIGH PROTECTION", ((TextView) pager.getPage(1).findViewById(R.id.sub_heading)).getText().toString());

		// Tapping the indicator of the tab that is already open returns that tab to its menu.
		openTab(tabs, 3);
		idle(1000);
		assertTrue(information.isShowingMenu());
		assertFalse(information.isShowingPage());
	}
}
