/*
 * Confirmation screen shown after an order is placed. It fills a pickup message and a call button
 * from the store held by the ShoppingCart singleton, and it wires four actions. Directions opens a
 * maps URL with the store's coordinates, and Call dials the store's number. Continue and Done both
 * clear the cart and return to OrderActivity with FLAG_ACTIVITY_CLEAR_TOP; Done also adds an extra
 * that marks the order as finished.
 */
package com.calriria.lifepics.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calriria.lifepics.activities.OrderActivity;
import com.calriria.lifepics.model.purchases.ShoppingCart;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;

public class OrderCompletedFragment extends Fragment {


    private TextView mPickupDescriptionTextView;
    private Button mDirectionsButton, mCallStoreButton, mContinueButton, mDoneButton;

    public static OrderCompletedFragment createFragment() {
        return new OrderCompletedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_order_completed"), null);

        mDirectionsButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_directions"));
        mCallStoreButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_call_store"));
        mPickupDescriptionTextView = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_txt_pickup_description"));

        mContinueButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_continue_shopping"));
        mDoneButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_done"));

        configureView(v);

        return v;
    }

    private void configureView(View v) {

        // The store is read once here for the displayed text; the click handlers read it again
        // from the cart when they run.
        Store store = ShoppingCart.getInstance().getStore();
        // Substitutes the store name and the full address, in that order, into the format
        // resource.
        String storeDescription = getString(ResourceUtils.getString(getActivity(), "lp_order_is_in_message"), store.getStoreName(), store.getFullAddress());
        mCallStoreButton.setText(store.getPhoneNumber());

        mDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store store = ShoppingCart.getInstance().getStore();
                // The start address is left empty and the destination is the store's latitude and
                // longitude joined by a comma.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                        .parse("http://maps.google.com/maps?saddr=&daddr="
                                + store.getLatitude() + ","
                                + store.getLongitude()));
                startActivity(intent);
            }
        });

        mCallStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel:" + ShoppingCart.getInstance().getStore().getPhoneNumber();
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        mPickupDescriptionTextView.setText(storeDescription);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cart before relaunching, so the ordering flow starts again with no
                // selection or items.
                ShoppingCart.getInstance().clear();
                Intent i = new Intent(getActivity(), OrderActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing OrderActivity
                // instead of adding another one on top of it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCart.getInstance().clear();
                Intent i = new Intent(getActivity(), OrderActivity.class);
                // The only difference from Continue is this extra, which OrderActivity receives to
                // know the order is done.
                i.putExtra("EXTRA_DONE_WITH_ORDER", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }
}
