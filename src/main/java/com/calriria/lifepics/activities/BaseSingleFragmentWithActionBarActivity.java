/*
 * Does the same single-fragment hosting on top of the app's action bar activity, so subclasses
 * also get the cart and cancel menu buttons.
 */
package com.calriria.lifepics.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calriria.lifepics.utils.ResourceUtils;

public abstract class BaseSingleFragmentWithActionBarActivity extends LifePicsActionBarActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "lp_activity_base_single_fragment"));
        configureView();
    }

    private void configureView() {
        FragmentManager fm = getSupportFragmentManager();
        // The container lookup keeps a restored fragment from being added a second time on
        // recreation; getSingleFragment is asked only when the container is empty.
        if(fm.findFragmentById(ResourceUtils.getId(this, "lp_layout_fragment")) == null) {
            Fragment f = getSingleFragment();
            if(f != null) {
                fm.beginTransaction()
                        .add(ResourceUtils.getId(this, "lp_layout_fragment"), f)
                        .commit();
            }
        }
    }

    protected abstract Fragment getSingleFragment();

}
