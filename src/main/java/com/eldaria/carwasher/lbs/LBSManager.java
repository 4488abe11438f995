/*
 * Keeps the latest GPS latitude and longitude as text in static fields, so every instance reads
 * the same fix, and the getters return empty strings until one arrives. StartLBS first seeds both
 * values from the last known GPS location, then registers this listener so that onLocationChanged
 * overwrites them.
 */
package com.eldaria.carwasher.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** 定位: the latest fix, shared by every instance. */
public class LBSManager implements LocationListener {
	private static String lat = "";
	private static String lng = "";
	private final Context context;

	public LBSManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void StartLBS() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			onLocationChanged(last);
		}
		// Later fixes are requested at most every 5000 ms and only after at least 10 metres of
		// movement.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
	}

	public String getLat() {
		return lat;
	}

	public String getLong() {
		return lng;
	}

	@Override
	public void onLocationChanged(Location location) {
		lat = String.valueOf(location.getLatitude());
		lng = String.valueOf(location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
