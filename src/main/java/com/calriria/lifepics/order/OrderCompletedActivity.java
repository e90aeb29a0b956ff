/*
 * Shows the order-submitted screen: it titles the action bar, disables the home button and hosts
 * an OrderCompletedFragment in the lp_fragment_children container. configureView adds the fragment
 * only when that container is empty, so a recreated activity reuses the fragment the
 * FragmentManager restored.
 */
package com.calriria.lifepics.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

public class OrderCompletedActivity extends ActionBarActivity {

    private ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Order Submitted");

        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));

        actionBar.setHomeButtonEnabled(false);


        configureView();

    }

    private void configureView() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));
        if (f == null) {
            f = OrderCompletedFragment.createFragment();
            fm.beginTransaction()
                    .add(ResourceUtils.getId(this, "lp_fragment_children"), f)
                    .commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not close the screen by itself; WorkflowUtils.cancelPhotoOrder handles what
        // follows.
        WorkflowUtils.cancelPhotoOrder(this);
    }
}
