/*
 * Wraps Android location services in static state that init must set up first: it picks a
 * coarse-accuracy provider (or a test provider on an emulator), registers the one GeoManager
 * instance for updates and creates the Geocoder. Two worker threads use that state.
 * GetCurrentCityProcess waits until onLocationChanged has stored a fix and woken it, then
 * reverse-geocodes the fix into a City. SearchCitiesProcess forward-geocodes a search string into
 * at most ten Cities. Each thread posts its result as message 0 to a Handler that calls the
 * listener on the Handler's thread; the current-city handler also saves the city under
 * LATEST_CITY, which getLatestCity reads back.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class GeoManager implements LocationListener {
	/**
	 * Value holder for a place. A latitude or longitude of 0 counts as unset, but toString and
	 * isEmpty test this differently: latitude 0 with longitude 10 is not empty, yet toString
	 * leaves the coordinates out.
	 */
	public class City implements SearchCityActivity.SearchCityItem {
		public String name = null;
		public String country = null;
		public double latitude = 0;
		public double longitude = 0;
		
		/**
		 * Builds "name, country - lat, lon" and skips null parts. The ", " goes before the country
		 * even when name is null: name null, country "B", lat 1.5, lon 2.0 gives ", B - 1.5, 2.0".
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			if(name != null) sb.append(name);
			if(country != null) {
				sb.append(", ");
				sb.append(country);
			}
			if(latitude != 0 && longitude != 0) {
				sb.append(" - ");
				sb.append(latitude);
				sb.append(", ");
				sb.append(longitude);
			}
			
			return sb.toString();
		}
		
		public boolean isEmpty() {
			// Empty when there is neither a name nor a country, or when both coordinates are 0;
			// search results that fail either test are dropped in SearchCitiesProcess.run.
			return ((name == null && country == null) || (latitude == 0 && longitude == 0));
		}
		
		/**
		 * Joins only the non-null parts, so unlike toString a lone country "B" gives "B" with no
		 * leading comma, and the result has no coordinates.
		 */
		public String getDescription() {
			Vector<String> parts = new Vector<String>(2);
			if(name != null) parts.add(name);
			if(country != null) parts.add(country);
			return TextUtils.join(", ", parts);
		}

		// SearchCityItem interface
		
		@Override
		public String getItemText() {
			return getDescription();
		}
		
		@Override
		public City getCity() {
			return this;
		}
		
		@Override
		public boolean isSelectable() {
			return true;
		}
		
		@Override
		public boolean getShowLocationIcon() {
			return false;
		}
	}
	
	// Instance
	private static GeoManager instance = null;
	private static LocationManager locationManager = null;
	/**
	 * Volatile because the location callback writes it and the worker threads read it.
	 */
	private static volatile Location latestLocation = null;
	private static Geocoder geocoder = null;
	/**
	 * Threads parked in GetCurrentCityProcess.run until the first fix; onLocationChanged empties
	 * the list after each notification.
	 */
	private static Vector<Thread> locationWaiterThreads = null;
	private static String locationProvider = null;
	
	/**
	 * Must run before any other static method here, since they use the instance, geocoder and
	 * waiter list created below.
	 */
	public static void init(Context context) {
		instance = new GeoManager();
		locationWaiterThreads = new Vector<Thread>(1);
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);

		// - Pick the best enabled provider with coarse accuracy and no altitude, bearing or speed needs
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		// With enabledOnly true this returns null when no enabled provider fits; then no updates
		// are requested and hasLocationProvider reports false.
		locationProvider = locationManager.getBestProvider(criteria, true);
		if(locationProvider == null) {
			debug("No provider!");
		} else {
			debug("Best Provider is: " + locationProvider);
			
			String mockProvider = "mocky";
			// On an emulator, the test provider is added only when it does not exist yet, and it
			// then replaces the chosen provider.
			if(Tools.isRunningOnEmulator()) {
				if(locationManager.getProvider(mockProvider) == null) {
					locationManager.addTestProvider(
							mockProvider,
							false, false, false, false,
							true, false, false,
							0,
							5
					);
				}
				locationManager.setTestProviderEnabled(mockProvider, true);
				locationProvider = mockProvider;
				debug("Using Mock Provider though.");
			}
			
			// Asks for updates at most every 5000 ms and only after 300 m of movement; each update
			// arrives in onLocationChanged.
			locationManager.requestLocationUpdates(locationProvider, 5000, 300, instance);
			
			// Pushes a fixed location through the test provider so the emulator has a fix without
			// outside input.
			if(Tools.isRunningOnEmulator()){
				Location lastKnownlocation = new Location(mockProvider);
				lastKnownlocation.setLatitude(59.380529);
				lastKnownlocation.setLongitude(13.498228);
				lastKnownlocation.setSpeed(0.0f);
				lastKnownlocation.setAccuracy(0.0f);
				lastKnownlocation.setTime(System.currentTimeMillis());
				
				try {
					// Looked up by reflection so the code still runs where this method is absent;
					// in that case the exception is swallowed and the location is set without it.
					Method makeComplete = Location.class.getMethod("setElapsedRealtimeNanos", long.class);
					
					makeComplete.invoke(lastKnownlocation, System.currentTimeMillis());
				} catch (Exception e) {
					// Method not available...
				}
				locationManager.setTestProviderLocation(mockProvider, lastKnownlocation);
			}
		}
	}
	
	public static boolean hasLocationProvider() {
		return locationProvider != null;
	}
	
	public static void debug(Object message) {
		boolean debug = true;
		if(debug) {
			System.out.println("GeoManager: " + message);
		}
	}
	
	public static City getLatestCity() {
		// Returns the city that GetCurrentCityHandler last saved under the same key.
		return StorageManager.getCity("LATEST_CITY");
	}
	
	//
	// Current City Stuff
	//
	
	public static interface GetCurrentCityListener {
		public abstract void gotCurrentCity(City city);
	}
	
	/**
	 * The Handler is created on the calling thread and binds to that thread's Looper, so call this
	 * from a thread that has one, such as the main thread; the listener runs there.
	 */
	public static GetCurrentCityProcess startGetCurrentCityProcess(GetCurrentCityListener listener) {
		debug("Starting \"Get Current City\" Process");
		
		GetCurrentCityHandler handler = new GetCurrentCityHandler(listener);
		// The inner class needs the GeoManager instance, so init must have run.
		GetCurrentCityProcess t = instance.new GetCurrentCityProcess(handler);
		t.start();
		return t;
	}
	
	public class GetCurrentCityProcess extends Thread {
		private Handler handler = null;
		
		public GetCurrentCityProcess(Handler handler) {
			this.handler = handler;
		}
		
		public void run() {
			if(latestLocation == null) {
				// Wait until a location is found
				debug("Waiting for location");
				// The thread is registered before it waits, and latestLocation is checked again
				// while holding its own monitor. onLocationChanged stores the fix before it takes
				// that monitor to notify, so a fix that arrives between the two checks is still
				// seen.
				GeoManager.addLocationWaiterThread(this);
				try {
					synchronized(this) { if(latestLocation == null) this.wait(); }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Geolocate city
			String name = null, country = null;
			try {
				debug("Geolocating");
				// Asks for at most one address. When none comes back or an IOException is thrown,
				// name and country stay null, but the City below still carries the coordinates.
				List<Address> addresses = geocoder.getFromLocation(latestLocation.getLatitude(), latestLocation.getLongitude(), 1);
				if(addresses != null && addresses.isEmpty() == false) {
					Address address = addresses.get(0);
					name = address.getLocality();
					country = address.getCountryName();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(handler != null) {
				// Deliver info
				City city = new City();
				city.name = name;
				city.country = country;
				city.latitude = latestLocation.getLatitude();
				city.longitude = latestLocation.getLongitude();
				debug("City: " + city);
				// What 0, with the City as obj; handleMessage runs later on the Handler's Looper
				// thread.
				Message msg = handler.obtainMessage(0, city);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * On the Handler's thread, saves the city under LATEST_CITY before passing it to the listener,
	 * so getLatestCity already sees it inside the callback.
	 */
	private static class GetCurrentCityHandler extends Handler {
		private GetCurrentCityListener listener = null;
		
		public GetCurrentCityHandler(GetCurrentCityListener listener) {
			this.listener  = listener;
		}
		
		public void handleMessage(Message msg) {
			City city = (City) msg.obj;
			StorageManager.setCity("LATEST_CITY", city);
			listener.gotCurrentCity(city);
		}
	}
	
	//
	// Any City
	//
	
	public static interface SearchCitiesListener {
		public abstract void gotCities(List<City> cities);
	}
	
	/**
	 * Same Looper rule as startGetCurrentCityProcess: the listener runs on the thread that calls
	 * this.
	 */
	public static SearchCitiesProcess startSearchCitiesProcess(SearchCitiesListener listener, String searchString) {
		debug("Starting \"Search Cities\" Process");
		
		SearchCitiesHandler handler = new SearchCitiesHandler(listener);
		SearchCitiesProcess t = instance.new SearchCitiesProcess(handler, searchString);
		t.start();
		return t;
	}
	
	public class SearchCitiesProcess extends Thread {
		private Handler handler = null;
		private String searchString = null;
		
		public SearchCitiesProcess(Handler handler, String searchString) {
			this.handler = handler;
			this.searchString = searchString;
		}
		
		public void run() {
			Vector<City> cities = new Vector<City>(10); 
			
			// Geolocate cities
			try {
				// At most 10 matches. Entries that isEmpty rejects are skipped, so the list can be
				// shorter or empty; after an IOException the empty list is still delivered.
				List<Address> addresses = geocoder.getFromLocationName(searchString, 10);
				for(int i=0; addresses != null && i<addresses.size(); ++i) {
					Address address = addresses.get(i);
					City city = new City();
					city.name = address.getLocality();
					city.country = address.getCountryName();
					city.latitude = address.getLatitude();
					city.longitude = address.getLongitude();
					if(city.isEmpty() == false) cities.add(city);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(handler != null) {
				Message msg = handler.obtainMessage(0, cities);
				handler.sendMessage(msg);
			}
		}
	}
	
	private static class SearchCitiesHandler extends Handler {
		private SearchCitiesListener listener = null;
		
		public SearchCitiesHandler(SearchCitiesListener listener) {
			this.listener  = listener;
		}
		
		public void handleMessage(Message msg) {
			// msg.obj is the Vector<City> that SearchCitiesProcess.run posted.
			List<City> cities = (List<City>) msg.obj;
			listener.gotCities(cities);
		}
	}
	
	private static void addLocationWaiterThread(Thread thread) {
		// Vector.add locks the vector itself, the same lock onLocationChanged holds while it walks
		// and clears the list.
		locationWaiterThreads.add(thread);
	}

	//
	// GPS handling stuff
	//
	
	@Override
	public void onLocationChanged(Location location) {
		debug("Got Location!");
		// The fix is stored first, so any waiter that is woken, or that checks again under its
		// monitor, finds it non-null.
		latestLocation = location;
		synchronized(locationWaiterThreads) {
			for(Thread thread : locationWaiterThreads) {
				// notify needs each thread's own monitor, the one GetCurrentCityProcess.run waits
				// on.
				synchronized(thread) { thread.notify(); }
			}
			locationWaiterThreads.removeAllElements();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		debug("Provider " + provider + " Disabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		debug("Provider " + provider + " Enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		String statusString;
		
		// Turns the provider status constant into text for the debug output only.
		switch(status) {
		case LocationProvider.OUT_OF_SERVICE:
			statusString = "Out of Service";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			statusString = "Temporarily Unavailable";
			break;
		case LocationProvider.AVAILABLE:
			statusString = "Available";
			break;
		default:
			statusString = "???";
			break;
		}
		
		debug("Provider " + provider + " Status is: " + statusString);
	}
	
	//
	// Utilities
	//
	
	public static City makeCity(String name, String country, float latitude, float longitude) {
		// The float arguments widen to double; instance must exist, so init must have run.
		City city = instance.new City();
		city.name = name;
		city.country = country;
		city.latitude = latitude;
		city.longitude = longitude;
		return city;
	}
}
