/*
 * Sets up an Amazon Maps view for pickup locations and feeds it the stores the application reports
 * as satisfying the order. onCreateView appends a MapView to the inflated layout and creates the
 * controller and the marker-to-store and id-to-marker maps. setCenter and the info-window adapter
 * read these fields, so onCreateView must run before either is used. The inner adapter looks a
 * marker's store up in storeMarkerMap and fills one shared popup view with that store's logo,
 * name, address and cart subtotal.
 */
package com.calriria.lifepics.locationsamazon;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupLocationsAmazonMapFragment extends com.calriria.lifepics.locations.IPickupLocationsFragment {

    /**
     * The factory attaches an empty Bundle, so getArguments() returns a Bundle rather than null.
     */
    public static PickupLocationsAmazonMapFragment createFragment() {
        PickupLocationsAmazonMapFragment f = new PickupLocationsAmazonMapFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    private MapView mMapView;
    private MapController mMapController;
    private Map<Marker, Store> storeMarkerMap;
    private Map<String, Marker> markerIdMap;
    private Marker selectedMarker;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_pickup_locations_amazon_map"), null);

        // The map is built in code and added to the inflated root, which is cast to ViewGroup, so
        // the layout's root must be a ViewGroup.
        mMapView = new MapView(this.getActivity(), "Map");
        ((ViewGroup) v).addView(mMapView);

        mMapController = mMapView.getController();

        // Both maps are recreated each time the view is built, so markers registered before a view
        // rebuild are dropped.
        storeMarkerMap = new HashMap<Marker, Store>();
        markerIdMap = new HashMap<String, Marker>();

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Copying into a fresh list means setStores always gets a non-null list, even when the
        // application returns null or an empty collection.
        List<Store> nearbyStores = new ArrayList<Store>();
        if (MainApplication.getSatisfyingStores() != null
                && !MainApplication.getSatisfyingStores().isEmpty()) {
            nearbyStores.addAll(MainApplication.getSatisfyingStores());
        }

        setStores(nearbyStores);
    }

    public void setCenter(double lat, double lon) {
        // GeoPoint takes coordinates in microdegrees
        int late6 = (int) (lat * 1E6);
        int lone6 = (int) (lon * 1E6);
        // For example, lat 40.5 and lon -73.25 become 40500000 and -73250000; the int cast drops
        // any fraction of a microdegree, truncating toward zero.
        mMapController.setCenter(new GeoPoint(late6, lone6));
    }

    /**
     * Because getInfoWindow returns a non-null view, the maps library uses it as the whole window,
     * so getInfoContents is not consulted.
     */
    class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View infoView;
        private ImageView image;
        private TextView storeName;
        private TextView address;
        private TextView price;

        /**
         * The popup view and its children are inflated and looked up once, then reused for every
         * marker, so each call overwrites the previous marker's text and image.
         */
        MapInfoWindowAdapter() {
            infoView = getActivity().getLayoutInflater().inflate(
                    ResourceUtils.getLayout(PickupLocationsAmazonMapFragment.this.getActivity(),
                            "lp_marker_annotation"), null);

            image = ((ImageView) infoView.findViewById(ResourceUtils.getId(
                    PickupLocationsAmazonMapFragment.this.getActivity(), "lp_image")));
            storeName = ((TextView) infoView.findViewById(ResourceUtils.getId(
                    PickupLocationsAmazonMapFragment.this.getActivity(), "lp_store_name")));
            address = ((TextView) infoView.findViewById(ResourceUtils.getId(
                    PickupLocationsAmazonMapFragment.this.getActivity(), "lp_address")));
            price = ((TextView) infoView.findViewById(ResourceUtils.getId(
                    PickupLocationsAmazonMapFragment.this.getActivity(), "lp_product_cost")));
        }

        public View getInfoWindow(Marker m) {
            // The marker must already be a key in storeMarkerMap for a store to be found.
            Store store = storeMarkerMap.get(m);

            // The logo resource name is built from the merchant id, so merchant 12 maps to
            // "lp_ic_logo_12"; if that lookup throws Resources.NotFoundException, a fixed fallback
            // logo is shown instead.
            try {
                image.setImageDrawable(getResources().getDrawable
                        (ResourceUtils.getDrawable(
                                PickupLocationsAmazonMapFragment.this.getActivity(),
                                "lp_ic_logo_" + store.getMerchantId())));
            } catch (Resources.NotFoundException noimage) {
                image.setImageDrawable(getResources().getDrawable
                        (ResourceUtils.getDrawable(
                                PickupLocationsAmazonMapFragment.this.getActivity(),
                                "lp_ic_logo_458")));
            }
            storeName.setText(store.getMerchantName());
            address.setText(store.getFullAddress());

            // A null subtotal is shown as "0.0"; a subtotal whose toString gives 12.5 is shown as
            // "$12.5 + tax".
            String priceString;
            if (store.getSubtotalForCart() != null) {
                priceString = store.getSubtotalForCart().toString();
            } else {
                priceString = "0.0";
            }

            price.setText("$" + priceString + " + tax");
            return infoView;
        }

        public View getInfoContents(Marker m) {
            return null;
        }
    }

    public void setStores(final List<Store> stores) {
    }

    private void addMarker(MarkerOptions options, Store store) {
    }


    public void setLocation(Location location) {
    }

}
