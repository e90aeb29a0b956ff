/*
 * An abstract fragment base whose subclasses must accept a store list through setStores.
 */
package com.calriria.lifepics.locationsamazon;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.model.purchases.Store;

import java.util.List;

public abstract class IPickupLocationsFragment extends Fragment {
  
  public abstract void setStores(List<Store> stores);
}
