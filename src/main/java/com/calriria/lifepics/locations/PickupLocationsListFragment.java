/*
 * Shows the stores in a ListView backed by PickupLocationsAdapter, with a progress view and an
 * empty view. onCreate saves the activity, onCreateView builds the list and adapter, and
 * onActivityCreated fills the list with MainApplication's satisfying stores. showProgress and
 * setStores then switch between the progress view and the list. Both use views set in
 * onCreateView, so they must not be called before the view exists.
 */
package com.calriria.lifepics.locations;

import android.app.Activity;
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
	private ListView mList;
	private PickupLocationsAdapter mPickupLocationsAdapter;
	private RelativeLayout mProgressBar;
	/**
	 * Taken in onCreate and used in onCreateView, which the fragment lifecycle always runs later.
	 */
	private Activity mActivity;
	

	public static PickupLocationsListFragment createFragment() {
		return new PickupLocationsListFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtils.getLayout(mActivity, "lp_fragment_pickup_locations_list"), null);
		mList = (ListView) v.findViewById(ResourceUtils.getId(mActivity, "lp_pickup_locations_list"));
		mProgressBar = (RelativeLayout) v.findViewById(ResourceUtils.getId(mActivity, "progress_bar"));

		// The same activity is passed as both context and activity; the adapter casts it on click,
		// so the host must be one of the two pickup activities.
		mPickupLocationsAdapter = new PickupLocationsAdapter(mActivity, mActivity);
		mList.setAdapter(mPickupLocationsAdapter);
		// The ListView shows this view in place of the rows while the adapter has no stores.
		mList.setEmptyView(v.findViewById(ResourceUtils.getId(mActivity, "list_empty_view")));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Copies into a fresh list because the adapter sorts whatever it is given;
		// MainApplication's collection keeps its order.
		List<Store> nearbyStores = new ArrayList<Store>();

		if (MainApplication.getSatisfyingStores() != null && !MainApplication.getSatisfyingStores().isEmpty()) {
			nearbyStores.addAll(MainApplication.getSatisfyingStores());
		}
		
		setStores(nearbyStores);
	}

	/**
	 * INVISIBLE hides the list but keeps its layout space; setStores brings it back.
	 */
	public void showProgress() {
		mProgressBar.setVisibility(View.VISIBLE);
		mList.setVisibility(View.INVISIBLE);
	}

	/**
	 * Every call, even with an empty list, shows the list and hides the progress view, so any
	 * store update ends the loading state.
	 */
	@Override
	public void setStores(List<Store> stores) {
		mPickupLocationsAdapter.setStores(stores);
		
		mList.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
	}
}
