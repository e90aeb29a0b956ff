/*
 * Activity whose single content fragment is a new ChangeLocationFragment; the extra keys and the
 * result code are constants shared with callers.
 */
package com.calriria.lifepics.locations;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.activities.BaseSingleFragmentWithActionBarActivity;

public class ChangeLocationActivity extends BaseSingleFragmentWithActionBarActivity {

	public static final String EXTRA_CURRENT_LOCATION = "EXTRA_CURRENT_LOCATION";
	public static final String EXTRA_ZIPCODE = "EXTRA_ZIPCODE";

	public static final int RESULT_CHANGE_LOCATION = 1;

	@Override
	protected Fragment getSingleFragment() 
	{
		return ChangeLocationFragment.createFragment();
	}


}
