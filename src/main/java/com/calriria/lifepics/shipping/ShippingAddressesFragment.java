/*
 * Shows the user's saved shipping addresses in a list, with an empty-state view, and forwards the
 * chosen address to the hosting activity.
 */
package com.calriria.lifepics.shipping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.util.List;

public class ShippingAddressesFragment extends Fragment{
    private ListView list;
    private ShippingAddressesAdapter adapter;

    public static ShippingAddressesFragment createFragment() {
        ShippingAddressesFragment fragment = new ShippingAddressesFragment();
        // The instance is kept across configuration changes, but its view and adapter are still
        // rebuilt in onCreateView and onResume.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_shipping_addresses"), null);
        list = (ListView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_address_list"));
        list.setEmptyView(v.findViewById(ResourceUtils.getId(getActivity(), "lp_address_list_empty")));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume from the addresses MainApplication holds, so
        // changes made on other screens show when the user returns.
        List<UserAddressInfo> addresses = MainApplication.getUserAddresses();
        adapter = new ShippingAddressesAdapter(getActivity(), this, addresses);
        list.setAdapter(adapter);
    }

    /**
     * The host must be a ShippingAddressesActivity, or the cast throws a ClassCastException.
     */
    public void addressSelected(UserAddressInfo address) {
        ((ShippingAddressesActivity)getActivity()).addressSelected(address);
    }
}
