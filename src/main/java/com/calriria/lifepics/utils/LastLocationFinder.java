/*
 * Holds one LocationManager. getLastBestLocation picks the best cached fix and also registers
 * mUpdateListener on every enabled provider. mUpdateListener forwards each new fix to whichever
 * listener setChangedLocationListener last stored, and cancel() removes that one registration.
 */
package com.calriria.lifepics.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Finds the device's last good location from LocationManager's providers, then passes later
 * fixes to the changed-location listener until cancel().
 */
public class LastLocationFinder implements ILastLocationFinder {

	private LocationManager mLocationManager;
	private LocationListener mLocationListener;

	private final LocationListener mUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Fixes that arrive before a listener is set, or after it is set to null, are dropped.
			if (mLocationListener != null)
				mLocationListener.onLocationChanged(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LastLocationFinder(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setChangedLocationListener(LocationListener locationListener) {
		mLocationListener = locationListener;
	}

	/**
	 * The most accurate fix newer than minTime, or null when there is none (an older fix may be far
	 * from the device now). Later fixes that move at least minDistance metres go to the
	 * changed-location listener.
	 */
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location best = null;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				// minTime is compared with Location.getTime(), so it is an absolute time in epoch
				// milliseconds: passing now minus 60000 accepts only fixes from the last minute. A
				// smaller accuracy value means a smaller error radius, so a 20 m fix beats a 50 m
				// one.
				if (location != null && location.getTime() > minTime
						&& (best == null || location.getAccuracy() < best.getAccuracy()))
					best = location;
				// Updates are requested even from providers that had no usable fix; callbacks go
				// to the calling thread's Looper, so call this from a thread that has one.
				mLocationManager.requestLocationUpdates(provider, 0, minDistance, mUpdateListener);
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return best;
	}

	public void cancel() {
		mLocationManager.removeUpdates(mUpdateListener);
	}
}
