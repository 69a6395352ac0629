/*
 * Keeps the app's sun-exposure settings and the latest weather and UV forecasts in StorageManager,
 * and turns them into an SPF recommendation and a safe time in the sun. Every setter writes
 * through to storage and then calls each registered ConditionsListener, so screens re-read the
 * values they show. Changing the UV list or the skin type moves the chosen SPF to the recommended
 * one, unless the user has already picked a different SPF for today. updateFromLocation drives
 * loading: city first, then weather and UV requests, with static flags marking each request in
 * progress until its callback runs.
 */
package com.tallavia.suncoach;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import com.tallavia.suncoach.GeoManager.City;
import com.tallavia.suncoach.WeatherManager.UV;
import com.tallavia.suncoach.WeatherManager.Weather;

public class ConditionsManager {

	/**
	 * Set to true just before a request starts and back to false in its callback; screens poll
	 * them through the getters to show a spinner while any is true.
	 */
	static boolean isLoadingCity = false;
	static boolean isLoadingWeather = false;
	static boolean isLoadingUV = false;
	
	/**
	 * Created on the first addConditionsListener call, so notifying before any listener is added
	 * does nothing.
	 */
	private static List<ConditionsListener> listeners = null;
	
	/**
	 * Rows are skin type indexes 0 to 5 and columns are UV indexes 0 to 14, rounded down. Every
	 * entry is one of possibleSPFValues.
	 */
	private static int[][] recommendedSPFMatrix = new int[][] {
		{10, 10, 15, 25, 25, 30, 30, 30, 50, 50, 50, 50, 50, 50, 50},
		{10, 10, 10, 15, 15, 25, 30, 30, 50, 50, 50, 50, 50, 50, 50},
		{10, 10, 10, 10, 15, 25, 25, 25, 30, 30, 30, 50, 50, 50, 50},
		{10, 10, 10, 10, 15, 15, 25, 25, 30, 30, 30, 30, 50, 50, 50},
		{10, 10, 10, 10, 10, 15, 15, 25, 30, 30, 30, 30, 30, 30, 50},
		{10, 10, 10, 10, 10, 10, 15, 15, 25, 25, 30, 30, 30, 30, 30},
	};
	
	private static int[] skinTypeBaseTimes = new int[] {
		4020,
		6000,
		12000,
		18000,
		24000,
		30000
	};
	
	private static float[] activityMultipliers = new float[] {
		1.15f,
		1.4f,
		2.01f,
		1.5f
	};
	
	/**
	 * getSPFIndex is a position in this array, and getSPF reads through it, so the stored default
	 * index 2 gives SPF 10.
	 */
	private static int[] possibleSPFValues = new int[] {
		1,
		6,
		10,
		15,
		20,
		25,
		30,
		50
	};
	
	public static boolean isLoadingCity() {
		return isLoadingCity;
	}
	public static boolean isLoadingWeather() {
		return isLoadingWeather;
	}
	public static boolean isLoadingUV() {
		return isLoadingUV;
	}

	public static List<Weather> getLatestWeather() {
		return (List<Weather>) StorageManager.getList("WEATHER");
	}

	public static List<UV> getLatestUV() {
		return (List<UV>) StorageManager.getList("UV");
	}

	public static void setLatestWeather(List<Weather> list) {
		StorageManager.setList("WEATHER", list);
		notifyConditionListeners();
	}
	/**
	 * The SPF default runs before the notification, so listeners already see the adjusted SPF.
	 * setSPFIndex also notifies, which means listeners can be called twice per update.
	 */
	public static void setLatestUV(List<UV> list) {
		StorageManager.setList("UV", list);
		defaultToRecommendedSPFIfUnchanged();
		notifyConditionListeners();
	}
	
	public final static int getSkinTypeIndex() {
		return StorageManager.getInt("SKIN_TYPE_INDEX", 2);
	}
	public final static void setSkinTypeIndex(int skinTypeIndex) {
		StorageManager.setInt("SKIN_TYPE_INDEX", skinTypeIndex);
		defaultToRecommendedSPFIfUnchanged();
		notifyConditionListeners();
	}
	/**
	 * Applies only while SPF_CHANGED is false and an entry dated today exists. setSPF goes through
	 * setSPFIndex, which finds the stored index equal to the recommended one and so keeps the flag
	 * false.
	 */
	private static void defaultToRecommendedSPFIfUnchanged() {
		boolean changedSPF = getChangedSPF();
		if(!changedSPF) {
			UV todayUV = getTodaysUV();
			if(todayUV != null) {
				int recommendedSPF = getRecommendedSPF(getSkinTypeIndex(), todayUV);
				setSPF(recommendedSPF);
			}
		}
	}

	private static boolean getChangedSPF() {
		return StorageManager.getBoolean("SPF_CHANGED", false);
	}

	private static void setChangedSPF(boolean b) {
		StorageManager.setBoolean("SPF_CHANGED", b);
	}
	
	public static int getSPFIndex() {
		return StorageManager.getInt("SPF_INDEX", 2);
	}
	
	public static int getSPF() {
		return possibleSPFValues[getSPFIndex()];
	}
	/**
	 * SPF_CHANGED records whether the stored index differs from today's recommendation. For
	 * example, skin type 2 at UV 7.6 recommends 25, which is index 5: choosing index 7 sets the
	 * flag, and choosing index 5 clears it. The flag is not touched when there is no UV entry for
	 * today.
	 */
	public final static void setSPFIndex(int spfIndex) {
		StorageManager.setInt("SPF_INDEX", spfIndex);
		UV todayUV = getTodaysUV();
		if(todayUV != null) {
			int recommendedSPF = getRecommendedSPF(getSkinTypeIndex(), todayUV);
			int recommendedSPFIndex = getSPFIndexOfSPF(recommendedSPF);
			setChangedSPF(recommendedSPFIndex != spfIndex);
		}
		notifyConditionListeners();
	}
	
	private static void setSPF(int spf) {
		int spfIndex = getSPFIndexOfSPF(spf);
		if(spfIndex != -1) {
			setSPFIndex(spfIndex);
		}
	}
	
	/**
	 * Returns -1 when the value is not in possibleSPFValues, and setSPF then leaves the stored
	 * index unchanged.
	 */
	private static int getSPFIndexOfSPF(int spf) {
		int spfIndex = -1;
		int i;
		for(i = 0; i < possibleSPFValues.length; i++) {
			if(possibleSPFValues[i] == spf) {
				spfIndex = i;
				break;
			}
		}
		return spfIndex;
	}
		
	public static int getActivityIndex() {
		return StorageManager.getInt("ACTIVITY_INDEX", 2);
	}

	public final static void setActivityIndex(int activityIndex) {
		StorageManager.setInt("ACTIVITY_INDEX", activityIndex);
		notifyConditionListeners();
	}
	
	public static City getSelectedCity() {
		return StorageManager.getCity("SELECTED_CITY");
	}
	public static void setSelectedCity(City value) {
		StorageManager.setCity("SELECTED_CITY", value);
		notifyConditionListeners();
	}
	
	/**
	 * With a stored city, the listener is called directly and synchronously with that city; only
	 * without one is GeoManager asked for the current city.
	 */
	public static void updateFromLocation() {
		
		City city = getSelectedCity();
		
		GeoManager.GetCurrentCityListener listener = new GeoManager.GetCurrentCityListener() {

			@Override
			public void gotCurrentCity(final City city) {
				isLoadingCity = false;
				// Each flag is raised before its request starts, so a callback that ran
				// immediately would still leave the flag cleared.
				isLoadingWeather = true;
				WeatherManager.startGetWeatherProcess(new WeatherManager.GetWeatherListener() {
	
					@Override
					public void gotWeather(List<Weather> weather) {
						isLoadingWeather = false;
						setLatestWeather(weather);
					}
				}, city.latitude, city.longitude);
				isLoadingUV = true;
				WeatherManager.startGetUVProcess(new WeatherManager.GetUVListener() {
	
					@Override
					public void gotUV(List<UV> uv) {
						isLoadingUV = false;
						setLatestUV(uv);
					}
				}, city.latitude, city.longitude);
				
				// The city is stored and listeners are notified right after both requests start,
				// without waiting for their results.
				setSelectedCity(city);
				
			}			
		};
		
		if(city == null) {
			isLoadingCity = true;
			GeoManager.startGetCurrentCityProcess(listener);
		}
		else {
			isLoadingCity = false;
			listener.gotCurrentCity(city);
		}
	}

	public static interface ConditionsListener {
		
		public void onConditionsUpdated();
	}
	
	public static void addConditionsListener(ConditionsListener listener) {
		if(listeners == null) {
			listeners = new Vector<ConditionsListener>(5);
		}
		listeners.add(listener);
	}
	
	public static void removeConditionsListener(ConditionsListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
		}
	}

	private static void notifyConditionListeners() {
		if(listeners != null) {
			for(ConditionsListener listener : listeners) {
				listener.onConditionsUpdated();
			}
		}
	}
	
	/**
	 * Matches on Date.equals, so an entry is found only when its date is exactly the same instant.
	 * getTodaysUV therefore depends on UV dates matching Tools.getCalendarForToday().
	 */
	public static UV getUV(Date date) {
		List<UV> uvs = getLatestUV();
		if(uvs != null) {
			for(UV uv : uvs) {
				if(uv.getDate().equals(date)) {
					return uv;
				}
			}
		}
		return null;
	}
	
	public static UV getTodaysUV() {
		return getUV(Tools.getCalendarForToday().getTime());
	}
	
	public static Weather getWeather(Date date) {
		List<Weather> weathers = getLatestWeather();
		if(weathers != null) {
			for(Weather weather : weathers) {
				if(weather.getDate().equals(date)) {
					return weather;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * The UV index is rounded down and capped at the last column. Skin type 2 at UV 7.6 reads
	 * column 7, giving 25; UV 20 is capped to column 14, giving 50.
	 */
	public static int getRecommendedSPF(int skinTypeIndex, UV todayUV) {
		int[] spfs = recommendedSPFMatrix[skinTypeIndex];
		int uvIndex = (int) Math.floor(todayUV.getUVIndex());
		uvIndex = Math.min(uvIndex, spfs.length - 1);
		return spfs[uvIndex];
	}
	
	public static int getNumberOfActivityTypes() {
		return activityMultipliers.length;
	}
	
    /**
     * Returns milliseconds. For skin type 2, UV 5, activity 0 and SPF 10: 12,000,000 / (5 × 1.15)
     * truncates to 2,086,956, and × 10 gives 20,869,560, below the 39,600,000 cap.
     */
    public static long getRecommendedSuntime(int skinTypeIndex, float uvIndex, int activityIndex, int spf) {
    	long baseTime = skinTypeBaseTimes[skinTypeIndex] * 1000;
    	float activityMultiplier = activityMultipliers[activityIndex];
		float factor = uvIndex * activityMultiplier;
		long suntime = (long) (baseTime / factor);

		// Multiply by SPF
		suntime = (long) ((double) suntime * spf);
		
		// Can't exceed 11 hours
		final long maxTime = 11L * 60L * 60L * 1000L;
		if(suntime > maxTime) {
			suntime = maxTime;
		}
		
    	return suntime;
    }

	/**
	 * Returns the backing array itself, so writing into it changes getSPF and the index lookup.
	 */
	public static int[] getPossibleSPFValues() {
		return possibleSPFValues;
	}
    
}
