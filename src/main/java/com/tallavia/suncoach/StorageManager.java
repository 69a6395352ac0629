package com.tallavia.suncoach;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tallavia.suncoach.GeoManager.City;
import com.tallavia.suncoach.WeatherManager.UV;
import com.tallavia.suncoach.WeatherManager.Weather;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Static wrapper over the default SharedPreferences. init() must run before any other method, or
 * preferences is still null.
 */
public class StorageManager {
	
	private static Context context;
	private static SharedPreferences preferences;
	
	
	/**
	 * Initialize all preference stuff. Call this first before accessing anything.
	 * 
	 * @param initContext Context to access the preferences, etc.
	 */
	public static void init(Context initContext) {
		context = initContext;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	
	/**
	 * Clears all preferences.
	 */
	public static void clearAll() {
		preferences.edit().clear().commit();
	}
	
	
	/**
	 * Get an int stored in shared preferences.
	 */
	public static int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}
	
	
	/**
	 * Store an int into shared preferences.
	 * @param key The key that the value will be stored under.
	 * @param value The value to store.
	 */
	public static void setInt(String key, int value) {
		// Each setter commits on its own, so multi-key writes such as setCity() are not applied as
		// one unit.
		preferences.edit().putInt(key, value).commit();
		debug("Set " + key + " = " + value);
	}
	
	
	/**
	 * Get a float stored in shared preferences.
	 */
	public static float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}
	
	
	/**
	 * Store a float into shared preferences.
	 * @param key The key that the value will be stored under.
	 * @param value The value to store.
	 */
	public static void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
		debug("Set " + key + " = " + value);
	}
	
	
	/**
	 * Get a string stored in shared preferences.
	 */
	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
	
	
	/**
	 * Store a string into shared preferences.
	 * @param key The key that the value will be stored under.
	 * @param value The value to store.
	 */
	public static void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
		debug("Set " + key + " = " + value);
	}
	
	
	/**
	 * Get a boolean stored in shared preferences.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	
	
	/**
	 * Store a boolean into shared preferences.
	 * @param key The key that the value will be stored under.
	 * @param value The value to store.
	 */
	public static void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
		debug("Set " + key + " = " + value);
	}
	
	
	/**
	 * Intentionally empty, so the setters log nothing.
	 */
	private static void debug(Object s) {
	}
	
	
	
	
	
	public static boolean getReadDisclaimer() { return getBoolean("READ_DISCLAIMER", false); }
	public static void setReadDisclaimer(boolean value) { setBoolean("READ_DISCLAIMER", value); }
	
	
	public static boolean getReadQuickstartGuide() { return getBoolean("READ_QUICKSTART_GUIDE", false); }
	public static void setReadQuickstartGuide(boolean value) { setBoolean("READ_QUICKSTART_GUIDE", value); }
	
	
	/**
	 * Clears the given key.
	 * @param key The key to clear.
	 */
	public static void clearKey(String key) {
		preferences.edit().remove(key).commit();
	}
	
	
	/**
	 * Stores a city.
	 * @param key The prepended key name.
	 * @param city The city object or null to delete saved city.
	 */
	public static void setCity(String key, City city) {
		// Passing null removes all four city keys instead of storing anything.
		if (city == null) {
			clearCity(key);
		}
		else {
			setString(key+"_NAME", city.name);
			setString(key+"_COUNTRY", city.country);
			// Coordinates are narrowed from double to float, so some precision is lost on the
			// round trip.
			setFloat(key+"_LATITUDE", (float)city.latitude);
			setFloat(key+"_LONGITUDE", (float)city.longitude);
		}
	}
	
	
	/**
	 * Clears the city.
	 * @param key
	 */
	public static void clearCity(String key) {
		clearKey(key+"_NAME");
		clearKey(key+"_COUNTRY");
		clearKey(key+"_LATITUDE");
		clearKey(key+"_LONGITUDE");
	}
	
	
	/**
	 * Gets the saved city.
	 * @param key The prepended key name.
	 */
	public static City getCity(String key) {
		// Get values
		String name = getString(key+"_NAME", null);
		String country = getString(key+"_COUNTRY", null);
		float latitude = getFloat(key+"_LATITUDE", 0);
		float longitude = getFloat(key+"_LONGITUDE", 0);
		// Missing keys come back as a null name or country and 0 coordinates. Whether that counts
		// as empty is decided by City.isEmpty().
		City city = GeoManager.makeCity(name, country, latitude, longitude);
		
		// City *should* be valid, but if not, null it out
		if (city.isEmpty()) { city = null; }
		return city;
	}
	
	
	// Ultraviolet store/retrieve
	private static UV getUV(String key) {
		UV uv = WeatherManager.makeUV();
		uv.setDateString(getString(key+"_DATE_STRING", null));
		uv.setUVIndex(getFloat(key+"_UV_INDEX", 0));
		return uv;
	}
	/**
	 * Only the date string and UV index are stored. Any other UV state is whatever makeUV()
	 * produces on reading.
	 */
	private static void setUV(String key, UV uv) {
		setString(key+"_DATE_STRING", uv.getDateString());
		setFloat(key+"_UV_INDEX", uv.getUVIndex());
	}
	
	
	// Weather store/retrieve
	private static void setWeather(String key, Weather weather) {
		setString(key+"_DATE_STRING", weather.getDateString());
		setFloat(key+"_TEMPERATURE_MAX_C", weather.getTemperatureMaxC());
		setFloat(key+"_TEMPERATURE_MIN_C", weather.getTemperatureMinC());
		setInt(key+"_WEATHER_CODE", weather.getWeatherCode());
	}
	private static Weather getWeather(String key) {
		Weather weather = WeatherManager.makeWeather();
		weather.setDateString(getString(key+"_DATE_STRING", null));
		weather.setTemperatureMaxC(getFloat(key+"_TEMPERATURE_MAX_C", 0));
		weather.setTemperatureMinC(getFloat(key+"_TEMPERATURE_MIN_C", 0));
		weather.setWeatherCode(getInt(key+"_WEATHER_CODE", 0));
		return weather;
	}
	
	
	/**
	 * Generic method to store an object.
	 * @param key
	 * @param o
	 */
	public static void setObject(String key, Object o) {
		// The "_TYPE" tag tells getObject() which reader to use. Null or any other type throws.
		if (o instanceof City) {
			setString(key+"_TYPE", "CITY");
			setCity(key, (City)o);
		}
		else if (o instanceof Weather) {
			setString(key+"_TYPE", "WEATHER");
			setWeather(key, (Weather)o);
		}
		else if (o instanceof UV) {
			setString(key+"_TYPE", "UV");
			setUV(key, (UV)o);
		}
		else if (o instanceof Integer) {
			setString(key+"_TYPE", "INTEGER");
			// An Integer is stored under the key itself, next to its "_TYPE" tag.
			setInt(key, (Integer)o);
		}
		else {
			throw new IllegalArgumentException("Can't store object: " + o);
		}
	}
	
	
	/**
	 * Generic method to get an object.
	 * @param key The key that the object is stored under.
	 * @return The Object stored under the given key, or null if no object with that key exists.
	 */
	public static Object getObject(String key) {
		Object o = null;		
		String type = getString(key+"_TYPE", null);
		// A missing or unknown type tag yields null.
		if ("CITY".equals(type)) {
			o = getCity(key);
		}
		else if ("WEATHER".equals(type)) {
			o = getWeather(key);
		}
		else if ("UV".equals(type)) {
			o = getUV(key);
		}
		else if ("INTEGER".equals(type)) {
			o = getInt(key, 0);
		}
		
		return o;
	}
	
	
	/**
	 * Stores a list of objects under the given key.
	 * @param key The key to store it under.
	 * @param list List of objects or null to delete all saved objects.
	 */
	public static void setList(String key, List<?> list) {
		// Null removes only the size key. Old item keys remain, but getList() never reads them
		// without a size.
		if (list == null) {
			clearKey(key+"_LIST_SIZE");
		}
		else {
			// Store the size
			setInt(key+"_LIST_SIZE", list.size());
			
			// Store each object with an item key
			for (int i = 0; i < list.size(); ++i) {
				Object o = list.get(i);
				// Item keys look like "K_LIST_ITEM_0", plus the suffixes setObject() adds, e.g.
				// "K_LIST_ITEM_0_TYPE".
				setObject(key+"_LIST_ITEM_"+i, o);
			}
		}
	}
	
	
	/**
	 * Retrieves the list of objects stored under the given key
	 * @param key The key to get the list from.
	 * @return List The list of objects or null if no saved objects with that key exist.
	 */
	public static List<?> getList(String key) {
		List<Object> list = null;
		
		// Get the size of the list
		int size = getInt(key+"_LIST_SIZE", -1);
		
		// If a list exists, then re-populate it
		if (size == -1) { // No list exists
			// -1 means the size key is absent. An empty list stores 0 and reads back as an empty
			// list, not null.
			list = null;
		}
		else {
			list = new Vector<Object>(size);
			for (int i = 0; i < size; ++i) {
				// An item whose type tag is missing becomes a null element, so the list keeps its
				// stored size.
				list.add(getObject(key+"_LIST_ITEM_"+i));
			}
		}
		
		return list;
	}
	
	
	
	
	/**
	 * Stores the Calendar object.
	 * @param key Key to store under.
	 * @param calendar The Calendar object or null to delete saved Calendar.
	 */
	public static void setCalendar(String key, Calendar calendar) {
		if (calendar == null) {
			clearKey(key);
		}
		else {
			// Stored as decimal text through setLong().
			setLong(key, calendar.getTimeInMillis());
		}
	}
	
	
	/**
	 * Gets the saved Calendar object.
	 * @param key The key.
	 * @param defaultCalendar The default Calendar object value
	 * @return Calendar The previously saved Calendar, or defaultCalendar if none exists.
	 */
	public static Calendar getCalendar(String key, Calendar defaultCalendar) {
		Calendar calendar = defaultCalendar;
		
		long millis = getLong(key, 0);
		// A stored 0 is treated as absent, so a Calendar set to the epoch instant reads back as
		// defaultCalendar.
		if (millis != 0) {
			// Only the instant is restored. Time zone and locale come from the device defaults.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);
		}
		return calendar;
	}
	
	
	/**
	 * Stores the long.
	 * @param key Key to store under.
	 * @param l The long value.
	 */
	public static void setLong(String key, long l) {
		// Example: 1700000000000 is stored as the text "1700000000000", and getLong() parses it
		// back.
		setString(key, Long.toString(l));
	}
	
	
	/**
	 * Gets the saved long object.
	 * @param key The key.
	 * @param defaultLong The default long value
	 * @return Long The previously saved long, or defaultLong if none exists.
	 */
	public static long getLong(String key, long defaultLong) {
		long l = defaultLong;
		
		String longString = getString(key, null);
		if (longString != null) {
			// Throws NumberFormatException if the stored text is not a decimal long.
			l = Long.parseLong(longString);
		}
		return l;
	}

}
