/*
 * Submits the shopping cart's order the first time its view is created, then offers two choices.
 * Continue shopping hands off to WorkflowUtils. Reorder opens ShippingAndPaymentActivity and
 * finishes the current activity.
 */
package com.calriria.lifepics.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.shipping.ShippingAndPaymentActivity;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.utils.WorkflowUtils;

public class ShippingOrderCompletedFragment extends Fragment {

    private Button mReorderButton;
    private Button mContinueButton;
    // The retained instance submits once; a view built again (a turned screen) does not.
    private boolean mSubmitted;


    public static ShippingOrderCompletedFragment createFragment() {
        return new ShippingOrderCompletedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getLayout(getActivity(), "lp_fragment_order_completed_ship"), null);
        mContinueButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(),"lp_btn_continue_shopping"));
        mReorderButton = (Button) v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_reorder"));
        configureView(v);
        // Keeps this instance, and mSubmitted with it, across activity recreation.
        setRetainInstance(true);

        // Submit the order
        if (!mSubmitted) {
            // Set before submitting, so a later onCreateView on this same instance skips the
            // submit.
            mSubmitted = true;
            MainApplication.getShoppingCart().submitOrder();
        }

        return v;
    }

    private void configureView(View v) {
        mContinueButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkflowUtils.continuePhotoOrder(getActivity());
            }
        });

        mReorderButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShippingAndPaymentActivity.class);
                startActivity(intent);
                // Finishing removes the submitted screen, so going back from the payment screen
                // does not return here.
                getActivity().finish();
            }
        });
    }

}
