/*
 * Checkout screen that shows the cart totals, the shipping address and method, the payment card,
 * an optional discount entry, the terms text and a submit button. onAttach stores the host
 * activity before onCreateView inflates the layout and looks up its views by resource name. Each
 * onResume refreshes the totals, then rebuilds the shipping and payment sections from the address,
 * shipping method and payment held in MainApplication, so edits made in the add-info activities
 * appear on return. Submit is enabled only when both an address and a payment exist, and the order
 * itself is sent by the host ShippingAndPaymentActivity.
 */
package com.calriria.lifepics.shipping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.lifepics.MainApplication;
import com.calriria.lifepics.utils.ActivityUtils;
import com.calriria.lifepics.utils.ResourceUtils;
import com.calriria.lifepics.webservices.data.PaymentInfo;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.text.NumberFormat;

public class ShippingAndPaymentFragment extends Fragment{
	private Activity mActivity;
	private TextView mPrice;
	private TextView mTotal;
	private TextView mTax;
	private TextView mTaxRate;
	private LinearLayout mAddPayment;
	private LinearLayout mAddShipping;
	private LinearLayout mAddDiscount;
	private Button mSubmitButton;
	private TextView mTerms;
	
	public static ShippingAndPaymentFragment createFragment(){
		ShippingAndPaymentFragment ship = new ShippingAndPaymentFragment();
		// A retained instance survives configuration changes, but onCreateView still runs again
		// and re-binds every view field.
		ship.setRetainInstance(true);
		return ship;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity is set in onAttach, which the fragment lifecycle runs before onCreateView.
		View v = inflater.inflate(ResourceUtils.getLayout(mActivity, "lp_fragment_shipping_and_payment"), null);
		
		mPrice = (TextView) v.findViewById(ResourceUtils.getId(getActivity(), "lp_price"));
		mTotal = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_total"));
		mTax = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_tax"));
		mTaxRate = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_tax_rate"));
		mSubmitButton = (Button)v.findViewById(ResourceUtils.getId(getActivity(), "lp_btn_submit"));
		mAddPayment = (LinearLayout)v.findViewById(ResourceUtils.getId(getActivity(), "lp_add_payment_info"));
		mAddShipping = (LinearLayout)v.findViewById(ResourceUtils.getId(getActivity(), "lp_add_shipping_info"));
		mAddDiscount = (LinearLayout)v.findViewById(ResourceUtils.getId(getActivity(), "lp_add_discount_info"));
		// The discount row is shown only when MainApplication.isShowDiscount() is true; its click
		// handler is still attached in onResume either way.
		if(MainApplication.isShowDiscount())
			mAddDiscount.setVisibility(View.VISIBLE);
		else
			mAddDiscount.setVisibility(View.GONE);
		mTerms = (TextView)v.findViewById(ResourceUtils.getId(getActivity(), "lp_terms"));
		
		configureView(v);
		return v;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	private void configureView(View v) {
		// The terms string is parsed as HTML, and LinkMovementMethod makes its anchors tappable
		// inside the TextView.
		String terms = getString(ResourceUtils.getString(getActivity(), "lp_terms_and_conditions"));
		mTerms.setLinksClickable(true);
		mTerms.setMovementMethod(LinkMovementMethod.getInstance());
		mTerms.setText(Html.fromHtml(terms));
	}
	@Override
	public void onResume() {
		super.onResume();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		update();

		// Clearing first stops each onResume from adding another copy of the section.
		mAddShipping.removeAllViews();
		mAddShipping.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// This is a plain start with no result; the new address is shown when onResume
				// runs again on return.
				startActivity(new Intent(getActivity(), AddShippingInfoActivity.class));
			}
		});
		if (MainApplication.getUserAddress() == null){
			View addressView = inflater.inflate(ResourceUtils.getLayout(getActivity(),"lp_add_shipping_info"), null);
			mAddShipping.addView(addressView);
		}
		else {
			UserAddressInfo address = MainApplication.getUserAddress();
			View addressView = ActivityUtils.fillUserAddress(getActivity(), inflater, address, 
					MainApplication.getShippingMethod() );
			mAddShipping.addView(addressView);
		}

		mAddPayment.removeAllViews();
		mAddPayment.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Launched with request code 2005; the payment section is redrawn from
				// MainApplication.getPaymentInfo() on the next onResume.
				startActivityForResult(new Intent(getActivity(), AddPaymentActivity.class), 
						2005);
			}
		});
		if (MainApplication.getPaymentInfo() == null){
			View paymentView = inflater.inflate(ResourceUtils.getLayout(getActivity(),"lp_add_payment_info"), null);
			mAddPayment.addView(paymentView);
		}
		else {
			PaymentInfo info = MainApplication.getPaymentInfo();
			View paymentView = ActivityUtils.fillPayment(getActivity(), inflater, info);
			mAddPayment.addView(paymentView);
		}

		mAddDiscount.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Discount entry uses request code 2006, separate from payment's 2005.
				startActivityForResult(new Intent(getActivity(), AddDiscountCodeActivity.class), 
						2006);
			}
		});

		// An order needs both parts, so either a missing address or a missing payment leaves
		// submit disabled.
		if (MainApplication.getUserAddress() != null && MainApplication.getPaymentInfo() != null)
			mSubmitButton.setEnabled(true);
		else
			mSubmitButton.setEnabled(false);

		mSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShippingAndPaymentActivity)getActivity()).fullOrderSubmission();
			}
		});
	}

	/**
	 * Public so the host can refresh totals after the cart changes. When the cart or its totals
	 * are null, nothing is written and the old text stays. Amounts use the default locale's
	 * currency format, while the tax rate is printed as a raw double, so 0.0825 shows as "0.0825".
	 */
	public void update(){
		if( MainApplication.getCart() != null && MainApplication.getCart().getCartTotals() != null){		
			mPrice.setText( NumberFormat.getCurrencyInstance().format(MainApplication.getCart().getCartTotals().getSubtotal()) );
			mTotal.setText( NumberFormat.getCurrencyInstance().format(MainApplication.getCart().getCartTotals().getGrandTotal()));
			mTax.setText( NumberFormat.getCurrencyInstance().format(MainApplication.getCart().getCartTotals().getTax()));
			mTaxRate.setText( Double.toString(MainApplication.getCart().getCartTotals().getTaxRate()));
		}
		
	}
}
