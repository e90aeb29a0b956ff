// Stands in for Google Maps' GoogleMap, a renderer backed by Google Play services: it draws no map.
// It keeps the camera, the markers, the info-window adapter and the listeners; each marker shows
// as its title in the map's FrameLayout at the point Projection gives, and a tap on it calls the
// marker-click listener (by default: centre on it and show its info window). The info window is
// the adapter's view (else title and snippet) at the top of the map; a tap calls the info-window
// click listener.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final FrameLayout view;
	private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private View infoWindow;

	GoogleMap(FrameLayout view) {
		this.view = view;
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				placeMarkers();
			}
		});
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		if (update.zoom != null) zoom = update.zoom;
		placeMarkers();
	}

	/**
	 * Moves at once, where the real map animates the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void clear() {
		view.removeAllViews();
		markers.clear();
		infoWindow = null;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(this, options);
		TextView label = new TextView(view.getContext());
		label.setText(marker.getTitle());
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					marker.showInfoWindow();
				}
			}
		});
		markers.put(marker, label);
		view.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		placeMarkers();
		return marker;
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	/** The stand-in has no device location to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Called by the stand-in Marker.showInfoWindow. */
	public void showInfoWindow(final Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		view.removeView(infoWindow);
		if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoWindow = window;
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	private void placeMarkers() {
		Projection projection = getProjection();
		for (Map.Entry<Marker, View> marker : markers.entrySet()) {
			Point point = projection.toScreenLocation(marker.getKey().getPosition());
			marker.getValue().setX(point.x);
			marker.getValue().setY(point.y);
		}
	}
}
