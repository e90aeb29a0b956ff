// Stands in for Google Maps' MarkerOptions: what a marker of the stand-in GoogleMap shows. It
// draws no icon and puts a marker's label at its point, so icon and anchor have no effect.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	String title;
	String snippet;
	LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public String getSnippet() {
		return snippet;
	}
}
