/*
 * Shows the stores held by MainApplication as markers on a Google map and opens a custom info
 * window for a tapped store. onCreateView takes the map from a child fragment and creates both
 * marker lookup maps, so setStores must not run before it. onActivityCreated then passes a copy of
 * the store list to setStores. setStores clears old markers, places the camera, and adds one
 * marker per store through addMarker, which records each marker against its store. The click
 * listeners and the info window adapter use that record to find the store behind a tapped marker.
 */
package com.calriria.lifepics.locations;

import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupLocationsMapFragment extends IPickupLocationsMapFragment {

	/**
	 * Obtained in onCreateView; setStores, addMarker and setLocation do nothing when it is null.
	 */
	private GoogleMap mMap;
	/**
	 * Filled by addMarker and cleared by setStores; the info window and its click handler use it
	 * to map a tapped marker back to its store.
	 */
	private Map<Marker,Store> storeMarkerMap;
	/**
	 * Keyed by the store's location id as text, and filled and cleared together with
	 * storeMarkerMap.
	 */
	private Map<String,Marker>markerIdMap;
	
	/**
	 * No state travels in the arguments; the stores are read from MainApplication in
	 * onActivityCreated.
	 */
	public static PickupLocationsMapFragment createFragment() {
		// create a new fragment instance with empty arguments
		PickupLocationsMapFragment fragment = new PickupLocationsMapFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate( ResourceUtils.getLayout(getActivity(), "lp_fragment_pickup_locations_map"), null );

		// The map fragment is declared in the layout just inflated, so this lookup has to follow
		// the inflation.
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(ResourceUtils.getId(getActivity(), "lp_map"))).getMap();

		storeMarkerMap = new HashMap<Marker,Store>();
		markerIdMap = new HashMap<String,Marker>();
		
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty application list yields an empty copy, so setStores only clears the map.
		List<Store> nearbyStores = new ArrayList<Store>();
		if ( MainApplication.getSatisfyingStores() != null && !MainApplication.getSatisfyingStores().isEmpty() ) {
			nearbyStores.addAll(MainApplication.getSatisfyingStores());
		}
		setStores(nearbyStores);
	}

	/**
	 * Moves the camera without animation and keeps the current zoom.
	 */
	public void setCenter(final double lat, final double lng) {
		final CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
		mMap.moveCamera(update);
	}

	public void setStores(final List<Store> stores) {
		// Clearing first makes each call replace the previous markers instead of adding to them.
		storeMarkerMap.clear();
		markerIdMap.clear();
		if (mMap != null) {
			mMap.clear();
			
			// Without a user location the camera centres on the first store at zoom 13. If its
			// coordinate strings don't parse, the camera stays where it is. Otherwise setLocation
			// runs, and it ignores a null location.
			if ( MainApplication.getCurrentUserLocation() == null && stores != null && !stores.isEmpty() ) {
				try {
					Store store = stores.get(0);
					String latString = store.getLatitude();
					String lonString = store.getLongitude();
					Location loc = new Location("");
					loc.setLatitude(Double.parseDouble(latString));
					loc.setLongitude(Double.parseDouble(lonString));
					LatLng currentLat = new LatLng(loc.getLatitude(), loc.getLongitude());
					mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( currentLat, 13f ) );
				} catch ( Exception ex ) {
					
				}
			} else {
				setLocation(MainApplication.getCurrentUserLocation());
			}

			mMap.setInfoWindowAdapter(new MapInfoWindowAdapter());
			
			for ( Store iStore : stores ) {
				final double lat = Double.parseDouble(iStore.getLatitude());
				final double lng = Double.parseDouble(iStore.getLongitude());
				final LatLng location = new LatLng(lat, lng);
				// The icon name is built from the merchant id, so merchant 12 gives
				// lp_ic_logo_map_12. A missing resource (id 0) or an exception falls back to the
				// icon for merchant 458.
				final String storeLogoId="lp_ic_logo_map_"+iStore.getMerchantId();
				Integer drawableId = null;
				try {
					drawableId = ResourceUtils.getDrawable(getActivity(), storeLogoId);
					if ( drawableId == 0 ) {
						drawableId = ResourceUtils.getDrawable(getActivity(), "lp_ic_logo_map_458");
					}
				} catch ( Exception ex ) {
					drawableId = ResourceUtils.getDrawable(getActivity(), "lp_ic_logo_map_458");
				}
				if ( drawableId == null || drawableId == 0 ) {
					drawableId = ResourceUtils.getDrawable(getActivity(), "lp_ic_logo_map_458");
				}
				// anchor(0,1) pins the icon's bottom-left corner to the store's coordinates.
				MarkerOptions marker = new MarkerOptions().title(iStore.getStoreName()).snippet(iStore.getAddress1()).anchor(0,1).position(location).icon( BitmapDescriptorFactory.fromResource(drawableId));

				addMarker( marker, iStore );
				
				// Both listeners belong to the map, not to one marker, so each pass replaces the
				// last one and a single handler serves every marker.
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					public void onInfoWindowClick(Marker marker) {
						Store store = storeMarkerMap.get(marker);
						((PickupLocationsActivity) getActivity()).selectStore( store );
					}
				});
				
				mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// These defaults apply to any density not listed below.
						int markerOffsetX = 40;
						int markerOffsetY = 200;

						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						
						switch (metrics.densityDpi) {
						case DisplayMetrics.DENSITY_XXHIGH: // XXHDPI
							markerOffsetX = 50;
							markerOffsetY = 200;
							break;
						case DisplayMetrics.DENSITY_XHIGH: // XHDPI
							markerOffsetX = 40;
							markerOffsetY = 200;
							break;
						case DisplayMetrics.DENSITY_HIGH: // HDPI
							markerOffsetX = 30;
							markerOffsetY = 150;
							break;
						case DisplayMetrics.DENSITY_MEDIUM: // MDPI
							markerOffsetX = 25;
							markerOffsetY = 100;
							break;
						case DisplayMetrics.DENSITY_LOW: // LDPI
							markerOffsetX = 20;
							markerOffsetY = 80;
							break;
						}

						// now set up the marker to be visible a little higher
						final Projection projection = mMap.getProjection();
						final LatLng markerPosition = marker.getPosition();
						Point markerPoint = projection.toScreenLocation(markerPosition);
						// The camera centres on a point right of and above the marker, so the
						// marker sits lower-left of centre with room for its window. For example,
						// at XHDPI a marker at (300,800) gives a target of (340,600).
						Point targetPoint = new Point(markerPoint.x + markerOffsetX, markerPoint.y - markerOffsetY);
						final LatLng targetPosition = projection.fromScreenLocation(targetPoint);
						final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(targetPosition);
						mMap.animateCamera(cameraUpdate);

						marker.showInfoWindow();
						// Returning true consumes the click, so the map's default behaviour is
						// skipped and the window is shown explicitly.
						return true;
					}});
			}

		}
	}

	private void addMarker(final MarkerOptions options, final Store store) {
		if ( mMap != null && options != null ) {
			try {
				// A NullPointerException here is only logged, with the marker's snippet, the
				// store's first address line.
				final Marker marker = mMap.addMarker( options );
				storeMarkerMap.put( marker, store );
				markerIdMap.put(store.getLocationId().toString(), marker);
			} catch ( NullPointerException ex ) {
				Log.d("LP", "options = "+options.getSnippet());
			}
		}
	}

	public void setLocation(Location location) {

		if (mMap != null && location != null) {
			// Turns on the map's my-location layer, then jumps to the location at zoom 13.
			mMap.setMyLocationEnabled(true);

			LatLng currentLat = new LatLng(location.getLatitude(), location.getLongitude());
			mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( currentLat, 13f ) );
		}
	}

	/**
	 * One view is inflated per adapter and refilled for each marker, so every call to
	 * getInfoWindow returns the same View.
	 */
	class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private ImageView image;
		private TextView storeName;
		private TextView address;
		private TextView price;
		private final View infoView;

		MapInfoWindowAdapter() {
			infoView = getActivity().getLayoutInflater().inflate( ResourceUtils.getLayout(getActivity(), "lp_marker_annotation"), null);

			image = ((ImageView) infoView.findViewById(ResourceUtils.getId(getActivity(), "lp_image")));
			storeName = ((TextView) infoView.findViewById(ResourceUtils.getId(getActivity(), "lp_store_name")));
			address = ((TextView) infoView.findViewById(ResourceUtils.getId(getActivity(), "lp_address")));
			price = ((TextView) infoView.findViewById(ResourceUtils.getId(getActivity(), "lp_product_cost")));
		}

		@Override
		public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {

			// The map asks for contents only when getInfoWindow returns null, which it does not do
			// here.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			Store store = storeMarkerMap.get(marker);
			try { 
				// Uses the lp_ic_logo_ prefix, not the map-marker one. A NotFoundException falls
				// back to merchant 458's logo.
				image.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "lp_ic_logo_"+store.getMerchantId())));
			} catch (Resources.NotFoundException ex) { 
				image.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawable(getActivity(), "lp_ic_logo_458")));
			}
			
			storeName.setText(store.getMerchantName());
			address.setText(store.getFullAddress());
            // A missing subtotal shows as "$0.0 + tax", and a subtotal of 12.5 shows as "$12.5 +
            // tax".
            String priceString = store.getSubtotalForCart() != null ? store.getSubtotalForCart().toString() : "0.0";
			price.setText("$"+priceString+" + tax");
			
			return infoView;
		}
	}
}
