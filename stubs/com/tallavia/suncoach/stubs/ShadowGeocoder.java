/*
 * Stand-in for Android's geocoder, a platform service backed by remote servers. This Robolectric
 * shadow of android.location.Geocoder (named in robolectric.properties, so every run has it)
 * answers the two calls that GeoManager makes from a small table of cities of its own: by name,
 * the cities whose name starts with the given one, ignoring case; by location, the nearest city
 * within 1,000 km. Where nothing matches it answers null, as the platform's geocoder may.
 */
package com.tallavia.suncoach.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	// How far a location may be from a city to be placed in it: 1,000 km, as the central angle
	private static final double REACH = 1000 / 6371.0;

	// Locality, country name, latitude, longitude
	private static final Object[][] CITIES = {
		{"Karlstad", "Sweden", 59.3793, 13.5036},
		{"Stockholm", "Sweden", 59.3293, 18.0686},
		{"Gothenburg", "Sweden", 57.7089, 11.9746},
		{"Oslo", "Norway", 59.9139, 10.7522},
		{"Copenhagen", "Denmark", 55.6761, 12.5683},
		{"Helsinki", "Finland", 60.1699, 24.9384},
		{"London", "United Kingdom", 51.5074, -0.1278},
		{"Paris", "France", 48.8566, 2.3522},
		{"Berlin", "Germany", 52.5200, 13.4050},
		{"Madrid", "Spain", 40.4168, -3.7038},
		{"Malaga", "Spain", 36.7213, -4.4214},
		{"Rome", "Italy", 41.9028, 12.4964},
		{"Athens", "Greece", 37.9838, 23.7275},
		{"Cairo", "Egypt", 30.0444, 31.2357},
		{"Nairobi", "Kenya", -1.2921, 36.8219},
		{"Cape Town", "South Africa", -33.9249, 18.4241},
		{"Dubai", "United Arab Emirates", 25.2048, 55.2708},
		{"Mumbai", "India", 19.0760, 72.8777},
		{"Bangkok", "Thailand", 13.7563, 100.5018},
		{"Singapore", "Singapore", 1.3521, 103.8198},
		{"Hanoi", "Vietnam", 21.0278, 105.8342},
		{"Tokyo", "Japan", 35.6762, 139.6503},
		{"Sydney", "Australia", -33.8688, 151.2093},
		{"Auckland", "New Zealand", -36.8485, 174.7633},
		{"New York", "United States", 40.7128, -74.0060},
		{"Miami", "United States", 25.7617, -80.1918},
		{"San Francisco", "United States", 37.7749, -122.4194},
		{"San Diego", "United States", 32.7157, -117.1611},
		{"Mexico City", "Mexico", 19.4326, -99.1332},
		{"Rio de Janeiro", "Brazil", -22.9068, -43.1729},
		{"Santiago", "Chile", -33.4489, -70.6693},
	};

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		// A null name throws NullPointerException here, while Android's geocoder throws
		// IllegalArgumentException.
		String name = locationName.trim().toLowerCase(Locale.ROOT);
		List<Address> addresses = new ArrayList<Address>();
		for (Object[] city : CITIES) {
			if (addresses.size() < maxResults && ((String) city[0]).toLowerCase(Locale.ROOT).startsWith(name)) {
				addresses.add(address(city));
			}
		}
		return addresses.isEmpty() ? null : addresses;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// maxResults is ignored and the latitude is not range-checked, while Android's geocoder
		// throws IllegalArgumentException outside -90..90.
		Object[] nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (Object[] city : CITIES) {
			double distance = distance(latitude, longitude, (Double) city[2], (Double) city[3]);
			if (distance < nearestDistance) {
				nearest = city;
				nearestDistance = distance;
			}
		}
		if (nearestDistance > REACH) {
			return null;
		}
		List<Address> addresses = new ArrayList<Address>();
		addresses.add(address(nearest));
		return addresses;
	}

	/**
	 * The central angle between two places, in radians (haversine).
	 */
	private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin(dLatitude / 2), 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
		return 2 * Math.asin(Math.sqrt(a));
	}

	private static Address address(Object[] city) {
		Address address = new Address(Locale.getDefault());
		address.setLocality((String) city[0]);
		address.setCountryName((String) city[1]);
		address.setLatitude((Double) city[2]);
		address.setLongitude((Double) city[3]);
		return address;
	}
}
