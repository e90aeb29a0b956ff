// Stands in for Google Maps' BitmapDescriptorFactory: marker icons, which the stand-in GoogleMap
// does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * resourceId is ignored, where the library makes the marker icon from that drawable.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
