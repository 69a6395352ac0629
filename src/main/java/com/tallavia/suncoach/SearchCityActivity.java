/*
 * Runs a city search screen whose list starts with an entry for the latest located city, when
 * GeoManager has one, followed by search results or a no-results row. The keyboard's search action
 * hides the keyboard and then either starts a city search or, for empty input, resets the list.
 * Search results arrive through gotCities. Choosing a row that has a city stores it as the
 * selected city, asks for a conditions update and closes the screen. The items list is shared by
 * the adapter and the click handler, so a position means the same entry in both.
 */
package com.tallavia.suncoach;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tallavia.suncoach.GeoManager.City;
import com.tallavia.suncoach.GeoManager.SearchCitiesListener;

import java.util.List;
import java.util.Vector;

public class SearchCityActivity extends ListActivity implements
		OnItemClickListener, OnEditorActionListener, SearchCitiesListener {
	/**
	 * Created in onCreate before the adapter is attached, and rebuilt in place by setCities; City
	 * values are added here directly, so City is itself a SearchCityItem.
	 */
	private List<SearchCityItem> items;

	// List view

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			// A row is inflated and given the font only when no recycled view is passed in;
			// otherwise the passed view is refilled.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.search_city_row,
						container, false);
				StyleManager.setFont(view);
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			TextView textView = (TextView) view.findViewById(R.id.text);
			SearchCityItem item = (SearchCityItem) getItem(position);

			imageView
					.setVisibility(item.getShowLocationIcon() ? View.VISIBLE
							: View.GONE);
			textView.setText(item.getItemText());

			// Rows that cannot be chosen, such as the no-results row, are drawn in the dimmed
			// colour.
			if (!item.isSelectable()) {
				textView.setTextColor(getResources().getColor(
						R.color.transparent_black));
			}

			return view;
		}

		@Override
		public boolean isEmpty() {
			// Always reports non-empty, so the list never switches to an empty view, even after
			// items is cleared.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row, so rows that cannot
			// be chosen are not clickable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return items.get(position).isSelectable();
		}
	}

	private Button getBackButton() {
		return (Button) findViewById(R.id.back_button);
	}

	private EditText getSearchInput() {
		return (EditText) findViewById(R.id.search_input);
	}

	private View getTopView() {
		return findViewById(R.id.top);
	}

	public interface SearchCityItem {
		public String getItemText();

		public boolean getShowLocationIcon();

		public boolean isSelectable();

		public City getCity();
	}

	private class SearchCityNoResultsItem implements SearchCityItem {
		@Override
		public String getItemText() {
			return LocalizationManager.getKeyUpperCase("SEARCH_CITY_NO_RESULT");
		}

		@Override
		public boolean getShowLocationIcon() {
			return false;
		}

		@Override
		public boolean isSelectable() {
			return false;
		}

		@Override
		public City getCity() {
			return null;
		}
	}

	private class SearchCityCurrentLocationItem implements SearchCityItem {
		@Override
		public String getItemText() {
			return LocalizationManager.getKeyUpperCase("SEARCH_CITY_CURRENT_PLACE");
		}

		@Override
		public boolean getShowLocationIcon() {
			return true;
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public City getCity() {
			// The city is looked up when asked for, so a click uses the latest location rather
			// than the one known when the row was built.
			return GeoManager.getLatestCity();
		}
	}

	// Life cycle.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.setLocalizedBackground(this);
		setContentView(R.layout.search_city);
		StyleManager.setFont(getTopView());

		// Localize.

		getBackButton().setText(LocalizationManager.getKeyUpperCase("MORE_BACK"));

		// Initialize list with current location (if any).

		items = new Vector<SearchCityItem>();
		setListAdapter(new ListAdapter());
		getListView().setOnItemClickListener(this);
		getSearchInput().setOnEditorActionListener(this);
		// Starts with only the current-location entry, if there is one; no no-results row appears
		// because nothing has been searched yet.
		clearResult();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	// Controls.

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchCityItem item = items.get(position);
		City city = item.getCity();

		// The no-results row returns no city, so it is ignored and the screen stays open.
		if (city != null) {
			ConditionsManager.setSelectedCity(city);
			ConditionsManager.updateFromLocation();
			finish();
		}
	}

	public void onBackButtonPressed(View view) {
		finish();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean result = false;

		// Other editor actions return false so their default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Hide keyboard.

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getSearchInput().getWindowToken(), 0);

			// Start search.

			final String keyword = getSearchInput().getText().toString();

			// An empty keyword starts no search and resets the list to its initial state.
			if (keyword.length() > 0) {
				GeoManager.startSearchCitiesProcess(this, keyword);
			} else {
				clearResult();
			}

			result = true;
		}

		return result;
	}

	@Override
	public void gotCities(List<City> cities) {
		// searchedNow is true here, so an empty or null result adds the no-results row.
		setCities(cities, true);
	}

	public void clearResult() {
		List<City> cities = new Vector<City>();

		setCities(cities, false);
	}

	private void setCities(List<City> cities, boolean searchedNow) {
		// The list is rebuilt from scratch, and the current-location entry, when present, always
		// comes first.
		items.clear();

		if (GeoManager.getLatestCity() != null) {
			items.add(new SearchCityCurrentLocationItem());
		}

		// For example, with a latest city, a search with no hits gives [current location, no
		// results], while clearResult gives just [current location].
		if ((cities == null) || (cities.size() == 0)) {
			if (searchedNow) {
				items.add(new SearchCityNoResultsItem());
			}
		} else {
			items.addAll(cities);
		}

		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}
}
