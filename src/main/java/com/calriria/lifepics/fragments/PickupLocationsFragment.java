/*
 * Shows the stores where the current shopping cart can be picked up, as a list or as map markers.
 * onCreateView attaches a map fragment, and configureView wires the list, buttons and list/map
 * toggle and draws an empty result. It then starts a search from the device's location if a
 * network or GPS provider is enabled, else from the first zip code in history, else asks
 * ChangeLocationActivity for a location. Each search hands its stores to getProductsForStores,
 * which checks them one at a time against the cart and collects the matching ones before
 * updateLocations redraws the count, list and markers. Picking a store from a row or a marker's
 * info window puts it into the ShoppingCart singleton and opens ContactInfoActivity.
 */
package com.calriria.lifepics.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calriria.lifepics.adapters.PickupLocationsAdapter;
import com.calriria.lifepics.contactinfo.ContactInfoActivity;
import com.calriria.lifepics.locations.ChangeLocationActivity;
import com.calriria.lifepics.model.LifePicsPreferences;
import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.LifePicsWebServiceResponse;
import com.calriria.lifepics.webservices.entities.Error;

import java.util.ArrayList;
import java.util.List;

public class PickupLocationsFragment extends BaseFragment {

    private ListView mList;

    private ViewGroup mMapHolderGroup;
    private SupportMapFragment mMapFragment;

    private Button mChangeLocationButton;

    private PickupLocationsAdapter mPickupLocationsAdapter;

    private TextView mLocationsNearYouTextView;
    private RadioGroup mListMapRadioGroup;

    /**
     * sub-collection of stores which contained the user's desired products
     */
    List<Store> mSatisfyingStores;

    /**
     * The last listener asked for fixes; removed when a new one replaces it or the fragment is
     * destroyed, since no fix may ever come
     */
    private LocationListener mLocationListener;

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static PickupLocationsFragment createFragment() {

        PickupLocationsFragment f = new PickupLocationsFragment();

        Bundle args = new Bundle();

        f.setArguments(args);

        return f;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the framework adds the
        // returned view itself.
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_pickup_locations"), null);

        FragmentManager fm = getFragmentManager();

        mList = (ListView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_pickup_locations_list"));

        mChangeLocationButton = (Button)v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_change_location"));
        mLocationsNearYouTextView = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_locations_near_you"));
        mListMapRadioGroup = (RadioGroup)v.findViewById(ResourceUtils.getId(getActivity(), "lp_rg_list_map"));
        mMapHolderGroup = (ViewGroup)v.findViewById(ResourceUtils.getId(getActivity(), "lp_map_holder"));

        // An existing map fragment under lp_map is reused, so a recreated view does not stack a
        // second map on top of the first.
        if (fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_map")) == null) {
            mMapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().add(ResourceUtils.getId(getActivity(), "lp_map"), mMapFragment).commit();
        } else {
            // Reuse the map fragment that is already attached
            mMapFragment = (SupportMapFragment)fm.findFragmentById(ResourceUtils.getId(getActivity(), "lp_map"));
        }

        // Must run after mMapFragment is assigned, because configureView ends in updateLocations,
        // which asks the map fragment for its map.
        configureView(v);

        // Now determine if we can check by GPS or Location or not?
        if (isLocationManagerExists()) {
            checkForStoresNearby();
        } else {

            // Can we use the history?
            List<String> zipcodes = new LifePicsPreferences(getActivity()).getLocationEntryHistory();

            // Only the first history entry is searched.
            if (zipcodes.size() > 0) {
                checkForStoresNearZipcode(zipcodes.get(0));
            } else {
                // Lets refine a zipcode
                Intent i = new Intent(getActivity(), ChangeLocationActivity.class);
                // onActivityResult looks only at the result code, so this request code and the
                // change-location button's request code are handled the same way.
                startActivityForResult(i, 1);
            }
        }

        return v;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result code, such as a cancelled screen, leaves the current results in place;
        // when both extras are present, the device location wins over the zip code.
        if (resultCode == ChangeLocationActivity.RESULT_CHANGE_LOCATION) {

            // we are refining the search for a new area
            if (data.getStringExtra("EXTRA_CURRENT_LOCATION") != null) {
                // using device location
                checkForStoresNearby();
            } else if (data.getStringExtra("EXTRA_ZIPCODE") != null) {
                // using zip code
                checkForStoresNearZipcode(data.getStringExtra("EXTRA_ZIPCODE"));
            }

        }

    }

    private void configureView(View v) {
        
        // The adapter starts empty; search results replace its contents later through setStores.
        mPickupLocationsAdapter = new PickupLocationsAdapter(getActivity(), new ArrayList<Store>());
        mList.setAdapter(mPickupLocationsAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions map directly onto adapter items, so the tapped row's store
                // becomes the cart's pickup store.
                ShoppingCart.getInstance().setStore(mPickupLocationsAdapter.getItem(position));

                Intent i = new Intent(getActivity(), ContactInfoActivity.class);
                startActivity(i);

            }
        });

        mChangeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), ChangeLocationActivity.class);
                startActivityForResult(i, 1);

            }
        });

        mListMapRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int mapId = ResourceUtils.getId(getActivity(), "lp_rb_map");

                // Only the map button shows the map; any other checked id shows the list.
                if (checkedId == mapId) {

                    mMapHolderGroup.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);

                } else {

                    mMapHolderGroup.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);

                }

            }
        });

        // Draws the initial empty state: zero locations and no markers until a search finishes.
        updateLocations();

    }

    private boolean isLocationManagerExists() {
        return isNetworkLocationManagerExists() || isGPSLocationManagerExists();
    }

    private boolean isNetworkLocationManagerExists() {
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isGPSLocationManagerExists() {
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void checkForStoresNearby() {

        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // GPS is preferred whenever it is enabled; otherwise the network provider is used.
        String providerToUse = LocationManager.NETWORK_PROVIDER;
        if (isGPSLocationManagerExists()) {
            providerToUse = LocationManager.GPS_PROVIDER;
        }

        updateProgressText(getActivity(), ResourceUtils.getString(getActivity(), "lp_finding_locations"));
        // Drops the previous listener so that at most one listener is registered, and a late fix
        // from an earlier search cannot start a second search.
        if (mLocationListener != null) {
            locationManager.removeUpdates(mLocationListener);
        }
        // With a minimum time and distance of 0, every fix is delivered; the mIsDone flag makes
        // sure only the first one starts a store search.
        locationManager.requestLocationUpdates(providerToUse, 0, 0, mLocationListener = new LocationListener() {

            private boolean mIsDone = false;

            public void onLocationChanged(Location location) {

                LifePicsWebService service = new LifePicsWebService(getActivity());

                if (mIsDone) {
                    return;
                }

                mIsDone = true;

                String lat = String.valueOf(location.getLatitude());
                String lon = String.valueOf(location.getLongitude());

                // Coordinates are sent as decimal strings, along with the same "50" and true
                // arguments used by the zip code search.
                service.findNearbyStores(getActivity(), lat, lon, "50", true, new LifePicsWebServiceResponse() {

                    @Override
                    public void resultHandler(boolean isSuccess, Object response, Error error, String message) {

                        List<Store> stores;
                        // A null response counts as no stores, so the chain still reaches
                        // updateLocations and the progress text is cleared; isSuccess is not
                        // consulted here.
                        if (response == null) {
                            stores = new ArrayList<Store>();
                        } else {
                            stores = (List<Store>)response;
                        }

                        getProductsForStores(stores);

                    }

                });

                // Stops updates after the first fix; this refers to the anonymous listener itself.
                locationManager.removeUpdates(this);

            }

            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            public void onProviderEnabled(String s) {
            }

            public void onProviderDisabled(String s) {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters a listener that may still be waiting for a fix, so the location manager no
        // longer holds a listener pointing back at this fragment.
        if (mLocationListener != null) {
            ((LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        }
    }

    private void checkForStoresNearZipcode(String zipcode) {

        LifePicsWebService service = new LifePicsWebService(getActivity());

        updateProgressText(getActivity(), ResourceUtils.getString(getActivity(), "lp_finding_locations"));

        // Same pipeline as the location search, keyed by zip code instead of coordinates.
        service.findNearbyStores(getActivity(), zipcode, "50", true, new LifePicsWebServiceResponse() {
            @Override
            public void resultHandler(boolean isSuccess, Object response, Error error, String message) {

                // TODO handle the error and figure something out
                List<Store> stores;
                if (response == null) {
                    stores = new ArrayList<Store>();
                } else {
                    stores = (List<Store>)response;
                }

                getProductsForStores(stores);

            }

        });

    }

    /**
     * Redraws everything from mSatisfyingStores: passing null clears the progress text, then the
     * count text, list rows and map markers are refreshed.
     */
    private void updateLocations() {

        if (mSatisfyingStores == null) {
            mSatisfyingStores = new ArrayList<Store>();
        }

        updateProgressText(getActivity(), null);

        // The count fills the format's single argument; for example, three matching stores pass 3.
        String locationsText = getString(ResourceUtils.getString(getActivity(), "lp_locations_number"), new Object[] { mSatisfyingStores.size() });
        mLocationsNearYouTextView.setText(locationsText);

        mPickupLocationsAdapter.setStores(mSatisfyingStores);

        // When getMap returns null, the list and count are still updated but the markers are
        // skipped for this pass.
        GoogleMap map = mMapFragment.getMap();

        if (map != null) {
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {

                    Store store = null;
                    for (Store iStore : mSatisfyingStores) {
                        // Markers carry only the store name as title and address1 as snippet, so
                        // the tapped store is found by matching both; the first store that matches
                        // is used.
                        if (iStore.getStoreName().equals(marker.getTitle()) && iStore.getAddress1().equals(marker.getSnippet())) {
                            store = iStore;
                            break;
                        }
                    }

                    ShoppingCart.getInstance().setStore(store);

                    Intent i = new Intent(getActivity(), ContactInfoActivity.class);
                    startActivity(i);

                }

            });

            map.setMyLocationEnabled(true);

            // Markers of an earlier search go before this one's are added.
            map.clear();
            for (Store iStore : mSatisfyingStores) {

                // Store coordinates are held as strings and parsed here for each marker.
                double lat = Double.parseDouble(iStore.getLatitude());
                double lon = Double.parseDouble(iStore.getLongitude());
                LatLng location = new LatLng(lat, lon);

                map.addMarker(new MarkerOptions().title(iStore.getStoreName()).snippet(iStore.getAddress1()).position(location));

                // The camera centers on the first store in the list at zoom level 13; the identity
                // check is true only for that element.
                if (iStore == mSatisfyingStores.get(0)) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
                }

            }

        }

    }

    private void getProductsForStores(List<Store> stores) {

        // A fresh list gives this search its own identity; callbacks from an older chain compare
        // against it and stop, so they cannot add stale stores.
        mSatisfyingStores = new ArrayList<Store>();
        getNextProducts(stores);

    }

    /**
     * Recursively gets products for stores, adding to stores that are satisfying the user's order
     *
     * @param stores the stores still to be checked; consumed as they are processed
     */
    private void getNextProducts(List<Store> stores) {

        // Requests run one at a time: each callback starts the next, and the list is consumed from
        // the front. An empty list ends the chain, and so does a detached fragment, which has no
        // activity left for the requests or the final update.
        if (getActivity() == null) {
            return;
        }
        // The list passed in is consumed: each step removes its head before requesting that
        // store's products.
        if (stores.size() > 0) {

            final Store iStore = stores.get(0);

            LifePicsWebService service = new LifePicsWebService(getActivity());

            stores.remove(0);
            // Captures the list this chain fills, so the callback can tell whether a newer search
            // has replaced it.
            final List<Store> satisfyingStores = mSatisfyingStores;
            service.getProducts(getActivity(), iStore, new LifePicsWebServiceResponse() {

                @Override
                public void resultHandler(boolean isSuccess, Object response, Error error, String message) {

                    // A newer search replaced the list: this chain's stores are stale and it ends.
                    if (satisfyingStores != mSatisfyingStores) {
                        return;
                    }

                    // A failed product request skips the store but still moves on to the next one.
                    if (isSuccess) {

                        List<Product> products = (List<Product>)response;
                        // The fetched products are kept on the store, including when it does not
                        // end up satisfying the cart.
                        iStore.setProducts(products);

                        // Does the store satisfy the user's request?
                        boolean isSatisfied = true;
                        for (CartItem iCartItem : ShoppingCart.getInstance().getCart().getCartItems()) {

                            if (isSatisfied) {
                                // we match against remaining cart items yet
                                isSatisfied = false;

                                if (products != null) {

                                    for (Product iProduct : products) {

                                        if (iCartItem.getProduct().matches(iProduct)) {

                                            if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_MATTE && iProduct.isHasMatteFinish()) {
                                                isSatisfied = true;
                                                break;
                                            } else if (iCartItem.getFinish() == CartItem.CartItemFinish.CART_ITEM_FINISH_GLOSSY && iProduct.isHasGlossyFinish()) {
                                                isSatisfied = true;
                                                break;
                                            }

                                        }

                                    }

                                }

                            }

                        }

                        if (isSatisfied) {
                            mSatisfyingStores.add(iStore);
                        }

                    }

                    // Starts the next store's request only after this one answers, keeping the
                    // requests strictly sequential.
                    getNextProducts(stores);

                }

            });

        } else {

            // updateLocations touches views and the map, so it is posted to the UI thread in case
            // the final callback arrives on another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLocations();
                }
            });

        }

    }

}
