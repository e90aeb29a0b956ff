/*
 * Shows the order-submitted screen: the title is set, the cart layout is reused, the home button
 * is disabled, and the completed-order fragment is placed in its container. Back cancels the photo
 * order through WorkflowUtils instead of simply closing the screen.
 */
package com.calriria.lifepics.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

public class ShippingOrderCompletedActivity extends ActionBarActivity {

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setTitle("Order Submitted");

        setContentView(ResourceUtils.getLayout(ShippingOrderCompletedActivity.this, "lp_activity_cart"));

        actionBar.setHomeButtonEnabled(false);

        configureView();
    }

    private void configureView() {
        FragmentManager fm = getSupportFragmentManager();

        // Adds the fragment only if the container is empty, so a recreated activity keeps the
        // retained fragment rather than adding a second one.
        if (fm.findFragmentById(ResourceUtils.getId(ShippingOrderCompletedActivity.this, "lp_fragment_children")) == null) {
            ShippingOrderCompletedFragment f = ShippingOrderCompletedFragment.createFragment();
            fm.beginTransaction()
                    .add(ResourceUtils.getId(ShippingOrderCompletedActivity.this, "lp_fragment_children"), f)
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never just pops this activity.
        WorkflowUtils.cancelPhotoOrder(this);
    }

}
