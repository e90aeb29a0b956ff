package com.calriria.lifepics.activities;

import android.support.v4.app.Fragment;

import com.calriria.lifepics.fragments.CartFragment;

public class CartActivity extends BaseSingleFragmentActivity {


    /**
     * Supplies the cart screen's only fragment, a new CartFragment each call.
     */
    @Override
    protected Fragment getSingleFragment() {
        return CartFragment.createFragment();
    }

    // Back navigation is disabled on the cart screen.
    @Override
    public void onBackPressed() {
    }

}
