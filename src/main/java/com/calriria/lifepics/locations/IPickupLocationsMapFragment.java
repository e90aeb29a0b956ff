/*
 * Adds map centering by latitude and longitude to the store-list fragment.
 */
package com.calriria.lifepics.locations;

public abstract class IPickupLocationsMapFragment extends IPickupLocationsFragment {

	public abstract void setCenter(double lat, double lon);
	
}
