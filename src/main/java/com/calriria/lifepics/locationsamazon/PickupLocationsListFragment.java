/*
 * Shows the stores that satisfy the order in a list backed by PickupLocationsAdapter, with a
 * progress overlay in the same layout. When the activity is created, the application's satisfying
 * stores go to setStores. showProgress hides the list and shows the overlay, and setStores
 * reverses that after handing the stores to the adapter. Both methods touch views made in
 * onCreateView, so they need a created view.
 */
package com.calriria.lifepics.locationsamazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PickupLocationsListFragment extends IPickupLocationsFragment {
    
    public static PickupLocationsListFragment createFragment() {
        return new PickupLocationsListFragment();
    }
    
    private ListView mList;
    private PickupLocationsAdapter mPickupLocationsAdapter;
    private RelativeLayout mProgressBar;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment's fields across configuration changes, but
        // onCreateView still runs again, so the views and adapter are rebuilt each time.
        Bundle args = new Bundle();
        setArguments(args);
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_pickup_locations_list"), null);
        
        mList = (ListView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_pickup_locations_list"));
        mProgressBar = (RelativeLayout) v.findViewById(ResourceUtils.getId(getActivity(), "progress_bar"));
        mPickupLocationsAdapter = new PickupLocationsAdapter(getActivity(), getActivity());
        mList.setAdapter(mPickupLocationsAdapter);
        // The ListView shows this empty view by itself whenever the adapter has no items.
        mList.setEmptyView(v.findViewById(ResourceUtils.getId(getActivity(), "list_empty_view")));
        
        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This guard means the adapter always receives a list, empty when the application has null
        // or no stores.
        List<Store> nearbyStores = new ArrayList<Store>();
        if (MainApplication.getSatisfyingStores() != null
                && !MainApplication.getSatisfyingStores().isEmpty()) {
            nearbyStores.addAll(MainApplication.getSatisfyingStores());
        }

        setStores(nearbyStores);
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's layout space while the overlay is shown.
        mList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setStores(List<Store> stores) {
        mPickupLocationsAdapter.setStores(stores);

        mList.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }
}
