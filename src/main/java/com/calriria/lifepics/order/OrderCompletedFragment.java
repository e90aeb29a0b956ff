/*
 * Shows the result screen after an order is placed, with the pickup store's details and four
 * actions. Directions opens a map web address for the store's coordinates, Call opens the dialer
 * with its number, and Continue and Done pass control to WorkflowUtils. Each listener closes over
 * the one Store kept in mStore, so every click uses the same store.
 */
package com.calriria.lifepics.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

/**
 * The OrderCompletedFragment submits the order and shows the pickup store. The user
 * selects between two options for the next action: continue ordering or finish ordering.
 */
public class OrderCompletedFragment extends Fragment {

    private TextView mPickupDescriptionTextView;
    private Button mDirectionsButton;
    private Button mCallStoreButton;
    private Button mContinueButton;
    private Button mDoneButton;
    // Kept by the retained instance: submitOrder() below resets the cart's store.
    private Store mStore;
    // The retained instance submits once; a view built again (a turned screen) does not.
    private boolean mSubmitted;


    public OrderCompletedFragment() {
    }

    /**
     * Takes no arguments; all state comes from the shopping cart.
     */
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

        // configureView runs before the submit below, so mStore is filled from the cart before
        // submitOrder is called.
        configureView(v);

        setRetainInstance(true);

        // Now submit the order to the shopping cart.
        if (!mSubmitted) {
            mSubmitted = true;
            MainApplication.getShoppingCart().submitOrder();
        }

        return v;
    }

    private void configureView(View v) {
        // Only the first call reads the cart; later calls on a rebuilt view reuse the kept store.
        if (mStore == null) mStore = MainApplication.getShoppingCart().getStore();
        final Store store = mStore;
        // The merchant name and full address fill the message's format arguments; the result is
        // shown as HTML further down.
        String storeDescription = getString(ResourceUtils.getString(getActivity(), "lp_order_is_in_message"), store.getMerchantName(), store.getFullAddress());
        // The label shows the number rendered from HTML, while the dial action uses the raw
        // string.
        mCallStoreButton.setText(Html.fromHtml(store.getPhoneNumber()));

        mDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The start address is left empty and only the destination is given, as the
                // store's latitude and longitude joined by a comma.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=&daddr=" + store.getLatitude() + "," + store.getLongitude()));
                startActivity(intent);
            }
        });

        mCallStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String uri = "tel:" + store.getPhoneNumber();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);

            }
        });

        mPickupDescriptionTextView.setText(Html.fromHtml(storeDescription));

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue uses continuePhotoOrder, while Done below uses cancelPhotoOrder, the
                // same method the activity's back press calls.
                WorkflowUtils.continuePhotoOrder(getActivity());
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowUtils.cancelPhotoOrder(getActivity());
            }
        });
    }
}
