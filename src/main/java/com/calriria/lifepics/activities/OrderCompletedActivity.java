/*
 * Supplies a new OrderCompletedFragment through the getSingleFragment hook of
 * BaseSingleFragmentActivity, with no other behavior.
 */
package com.calriria.lifepics.activities;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.fragments.OrderCompletedFragment;

public class OrderCompletedActivity extends BaseSingleFragmentActivity {

	
	
	protected Fragment getSingleFragment() {
		return OrderCompletedFragment.createFragment();
	}
}
