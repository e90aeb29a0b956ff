/*
 * Shows pickup stores in a two-page ViewPager, with the list fragment on page 0 and the map
 * fragment on page 1, and keeps it in step with the host activity's action bar tabs. Swiping calls
 * the activity's setTab, and selecting a tab moves the pager. Stores, progress and map centre from
 * the caller are passed on to the child fragments. Those fragments are only created in
 * onCreateView, so setStores, showProgress and setMapCenter must not be called before the view
 * exists.
 */
package com.calriria.lifepics.locations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

import java.util.List;

public class PickLocationsFragment extends Fragment implements ActionBar.TabListener {
  
  private ViewPager pager;
  private FragmentPagerAdapter adapter;
  private PickupLocationsListFragment mListFragment;
  private PickupLocationsMapFragment mMapFragment;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_pick_locations"), null);
    
    pager = (ViewPager) v.findViewById(ResourceUtils.getId(getActivity(), "lp_pager"));
    adapter = new PagerAdapter(getActivity().getSupportFragmentManager());
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Casts the host to PickupLocationsActivity, so this fragment must live in that activity;
      // the page index is passed through as the tab index.
      @Override
      public void onPageSelected(int pageNum) {
        ((PickupLocationsActivity)getActivity()).setTab(pageNum);
      }});
    
    // The adapter's getItem returns these two fields, so they must be set before the pager asks
    // for its pages.
    mMapFragment = PickupLocationsMapFragment.createFragment();
    mListFragment = PickupLocationsListFragment.createFragment();
    
    return v;
  }
  
  public void showProgress() {
    mListFragment.showProgress();
  }
  
  public void notifyDataSetChanged() {
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Both children get the same list, so the list and map show the same stores.
   */
  public void setStores(List<Store> stores) {
    mListFragment.setStores(stores);
    mMapFragment.setStores(stores);
  }
  
  private class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int pageNum) {
      // Page 0 is the list, and any other index, which with a count of 2 is only page 1, is the
      // map.
      if (pageNum == 0) {
        return mListFragment;
      } else {
        return mMapFragment;
      }
    }

    @Override
    public int getCount() {
      return 2;
    }
  }
  
  
  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // The tab position is used directly as the page index, so the tabs must be in the same order
    // as the pages: list first, then map.
    pager.setCurrentItem(tab.getPosition());
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
  }

  public void setMapCenter(double lat, double lon) {
    mMapFragment.setCenter(lat, lon);
  }
  
}
