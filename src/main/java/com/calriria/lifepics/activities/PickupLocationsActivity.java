/*
 * Supplies a new PickupLocationsFragment through the getSingleFragment hook of
 * BaseSingleFragmentActivity and adds nothing else.
 */
package com.calriria.lifepics.activities;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.fragments.PickupLocationsFragment;

public class PickupLocationsActivity extends BaseSingleFragmentActivity {


    @Override
    protected Fragment getSingleFragment() {
        return PickupLocationsFragment.createFragment();
    }

}
