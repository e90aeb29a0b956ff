/*
 * Screen for choosing a saved address, started by AddShippingInfoFragment with request code 2001.
 * It hosts ShippingAddressesFragment in the cart layout's lp_fragment_children container. When
 * addressSelected is called, it returns the given address under "useraddress" with RESULT_OK and
 * closes.
 */
package com.calriria.lifepics.shipping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.LifePicsWebService;
import com.calriria.lifepics.webservices.data.UserAddressInfo;
import com.calriria.lifepics.webservices.utils.AppPreferences;

import java.util.List;

public class ShippingAddressesActivity extends ActionBarActivity {

    private LifePicsWebService service;
    private AppPreferences mAppPreferences;
    private ActionBar actionBar;
    private List<UserAddressInfo> mAddresses;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();

        setContentView(ResourceUtils.getLayout(this, "lp_activity_cart"));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Addresses");
        service = new LifePicsWebService(this);
        mAppPreferences = new AppPreferences(this);

        configureView();
    }

    private void configureView () {

        FragmentManager fm = getSupportFragmentManager();
        ShippingAddressesFragment f = (ShippingAddressesFragment) fm.findFragmentById(ResourceUtils.getId(this, "lp_fragment_children"));

        // Added only when the fragment manager has not already restored one, so recreation does
        // not stack a second list.
        if (f == null) {
            f = ShippingAddressesFragment.createFragment();
            fm.beginTransaction().add(ResourceUtils.getId(this, "lp_fragment_children"), f).commit();
        }
    }

    /**
     * The caller only shows the returned address and does not add it to MainApplication's stored
     * list.
     */
    public void addressSelected (UserAddressInfo address) {
         Intent intent = new Intent();
        intent.putExtra("useraddress", address);
        setResult(RESULT_OK, intent);
        finish();
    }
}
