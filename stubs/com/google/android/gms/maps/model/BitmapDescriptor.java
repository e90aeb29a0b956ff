// Stands in for Google Maps' BitmapDescriptor, a marker icon: the stand-in GoogleMap draws no
// icons, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
