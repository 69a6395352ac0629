/*
 * Drives SearchCityActivity. Typed names are searched and matching cities fill the list, while a
 * name with no match leaves one disabled row. Choosing a row makes that city the selected one and
 * starts a conditions reload. A separate test locates the device first, so the list opens with the
 * current place.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class SearchCityTest extends SunCoachCase {

	private SearchCityActivity search;

	private SearchCityActivity open() {
		launch();
		search = show(SearchCityActivity.class, null);
		return search;
	}

	/**
	 * Types the name and fires the search action as the keyboard would. For a non-empty name it
	 * then waits until the row count changes, because results arrive from background work.
	 */
	private void search(String name) throws InterruptedException {
		EditText input = search.findViewById(R.id.search_input);
		int rows = rows().getCount();
		input.setText(name);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty search is expected to clear the list at once, so there is nothing to wait for.
		// If a search left the count unchanged, waitUntil would fail after its 1000 tries.
		if (name.length() > 0) {
			waitUntil(() -> rows().getCount() != rows);
		}
	}

	private ListAdapter rows() {
		return search.getListAdapter();
	}

	/**
	 * Rows are SearchCityItem objects, and this reads the text a row shows.
	 */
	private String row(int position) {
		return ((SearchCityActivity.SearchCityItem) rows().getItem(position)).getItemText();
	}

	@Test
	public void aNameListsTheMatchingCities() throws Exception {
		open();
		assertEquals(0, rows().getCount());
		search("san");
		assertEquals(3, rows().getCount());
		assertEquals("San Francisco, United States", row(0));
		assertEquals("San Diego, United States", row(1));
		assertEquals("Santiago, Chile", row(2));
		assertTrue(rows().isEnabled(0));
	}

	@Test
	public void anUnknownNameShowsTheNoResultRowAndAnEmptySearchClears() throws Exception {
		open();
		search("Atlantis");
		assertEquals(1, rows().getCount());
		assertEquals("NO MATCHING PLACES", row(0));
		// The no-result row is disabled, so it can't be chosen.
		assertFalse(rows().isEnabled(0));

		search("");
		assertEquals(0, rows().getCount());
	}

	@Test
	public void choosingACitySelectsItAndRefreshesTheConditions() throws Exception {
		open();
		search("Hel");
		ListView list = search.getListView();
		// Clicking the first row finishes the activity and sets Helsinki at once; the weather and
		// UV fetch is awaited afterwards.
		list.performItemClick(list, 0, 0);
		assertTrue(search.isFinishing());
		assertEquals("Helsinki, Finland", ConditionsManager.getSelectedCity().getDescription());

		waitForConditions();
		assertEquals(4, ConditionsManager.getLatestWeather().size());
		assertEquals(4, ConditionsManager.getLatestUV().size());
	}

	@Test
	public void theCurrentPlaceLeadsTheListOnceTheDeviceIsLocated() throws Exception {
		launch();
		deliverLocation(59.33, 18.07);
		waitForConditions();
		search = show(SearchCityActivity.class, null);
		// With no search typed, the list holds only the current-location row, whose city is the
		// reverse-geocoded place.
		assertEquals(1, rows().getCount());
		assertEquals("CURRENT LOCATION", row(0));
		assertEquals("Stockholm, Sweden", ((SearchCityActivity.SearchCityItem) rows().getItem(0)).getCity().getDescription());
	}
}
