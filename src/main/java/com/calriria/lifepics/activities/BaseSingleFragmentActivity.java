/*
 * Hosts exactly one fragment, supplied by a subclass, inside a shared layout that is found by
 * resource name at runtime; onCreate sets that layout and then fills its container.
 */
package com.calriria.lifepics.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.calriria.lifepics.utils.ResourceUtils;

public abstract class BaseSingleFragmentActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "lp_activity_base_single_fragment"));
        configureView();
    }

    private void configureView() {
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment itself,
        // so a new one is added only to an empty container; a null fragment leaves the container
        // empty.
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
