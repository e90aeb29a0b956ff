/*
 * Contract for getting the best last known location within a minimum distance and time, with a
 * listener for later location changes and a way to cancel it.
 */
package com.calriria.lifepics.utils;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder {
	public void setChangedLocationListener(LocationListener locationListener);
	public Location getLastBestLocation(int minDistance, long minTime);
	public void cancel();
}
