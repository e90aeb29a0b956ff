/*
 * A single-fragment activity with an action bar that shows a new ChangeLocationFragment and
 * declares one result code and two extra keys.
 */
package com.calriria.lifepics.locationsamazon;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.activities.BaseSingleFragmentWithActionBarActivity;

public class ChangeLocationActivity extends BaseSingleFragmentWithActionBarActivity {
  
  public static final int RESULT_CHANGE_LOCATION = 1;
  public static final String EXTRA_ZIPCODE = "EXTRA_ZIPCODE"; 
  public static final String EXTRA_CURRENT_LOCATION = "EXTRA_CURRENT_LOCATION"; 
  
  protected Fragment getSingleFragment() {
    return ChangeLocationFragment.createFragment();
  }

}
