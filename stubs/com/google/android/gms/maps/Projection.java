// Stands in for Google Maps' Projection: a plain linear mapping between LatLng and the pixels of
// the stand-in map's view, the camera target at its centre and 256 * 2^zoom pixels to 360 degrees.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private final LatLng target;
	private final double pixelsPerDegree;
	private final int centerX;
	private final int centerY;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		centerX = width / 2;
		centerY = height / 2;
	}

	/**
	 * Latitude maps linearly here; the real map's Mercator projection stretches it with distance
	 * from the equator.
	 */
	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
				(int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centerY) / pixelsPerDegree,
				target.longitude + (point.x - centerX) / pixelsPerDegree);
	}
}
