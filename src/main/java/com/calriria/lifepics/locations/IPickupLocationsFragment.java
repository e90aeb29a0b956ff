/*
 * Abstract fragment type that pickup location views extend to receive the list of stores.
 */
package com.calriria.lifepics.locations;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.model.purchases.Store;

import java.util.List;

public abstract class IPickupLocationsFragment extends Fragment {

	public abstract void setStores(List<Store> stores);	
}
