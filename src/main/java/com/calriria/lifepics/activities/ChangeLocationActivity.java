/*
 * Supplies a new ChangeLocationFragment through the getSingleFragment hook of
 * BaseSingleFragmentActivity, and exposes a result code and two extra keys as public constants.
 */
package com.calriria.lifepics.activities;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.fragments.ChangeLocationFragment;

public class ChangeLocationActivity extends BaseSingleFragmentActivity {

    public static final int RESULT_CHANGE_LOCATION = 1;

    public static final String EXTRA_ZIPCODE = "EXTRA_ZIPCODE";
    public static final String EXTRA_CURRENT_LOCATION = "EXTRA_CURRENT_LOCATION";


    @Override
    protected Fragment getSingleFragment() {
        return ChangeLocationFragment.createFragment();
    }

}
