/*
 * Inflates the summary rows used on the checkout screen, one for a shipping address with its
 * shipping method and one for a payment card, filling each from its data object.
 */
package com.calriria.lifepics.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.lifepics.webservices.data.PaymentInfo;
import com.calriria.lifepics.webservices.data.ShippingMethod;
import com.calriria.lifepics.webservices.data.UserAddressInfo;

import java.text.NumberFormat;

public class ActivityUtils {
	
	/**
	 * The name line is "First Last", and the second line is "City, State  PostalCode" with two
	 * spaces before the code. A null shipping method hides both the method name and price views
	 * rather than leaving them blank.
	 */
	public static View fillUserAddress(Activity activity, LayoutInflater inflater, UserAddressInfo address, ShippingMethod shippingMethod ) {
		View addressView = inflater.inflate(ResourceUtils.getLayout(activity,"lp_shipping_address"), null);
		TextView name = (TextView) addressView.findViewById(ResourceUtils.getId(activity,"lp_name"));
		StringBuilder namesb = new StringBuilder(address.getFirstName());
		namesb.append(" ").append(address.getLastName());
		name.setText(namesb.toString());
		
		TextView address1 = (TextView) addressView.findViewById(ResourceUtils.getId(activity,"lp_address"));
		address1.setText(address.getAddress1());
		
		
		TextView address2 = (TextView) addressView.findViewById(ResourceUtils.getId(activity,"lp_address2"));
		StringBuilder address2sb = new StringBuilder(address.getCity());
		address2sb.append(", ").append(address.getState()).append("  ").append(address.getPostalCode());
		address2.setText(address2sb.toString());
		
		TextView shippingType = (TextView) addressView.findViewById(ResourceUtils.getId(activity,"lp_shipping_name"));
		TextView shippingCost = (TextView) addressView.findViewById(ResourceUtils.getId(activity,"lp_shipping_price"));
		if(shippingMethod != null) {
			shippingType.setText(shippingMethod.getName());
			shippingCost.setText(NumberFormat.getCurrencyInstance().format(shippingMethod.getPrice()));
		}
		else{

			shippingType.setVisibility(View.GONE);
			shippingCost.setVisibility(View.GONE);
		}

		return addressView;
	}

	public static View fillPayment(Activity activity, LayoutInflater inflater, PaymentInfo payment) {
		View paymentView = inflater.inflate(ResourceUtils.getLayout(activity,"lp_payment_info"), null);
		ImageView cardImage = (ImageView) paymentView.findViewById(ResourceUtils.getId(activity,"lp_card_icon"));

		TextView name = (TextView) paymentView.findViewById(ResourceUtils.getId(activity,"lp_name"));
		TextView cardInfo = (TextView) paymentView.findViewById(ResourceUtils.getId(activity,"lp_card_info"));
		// The card icon is set only when the number maps to a known CreditCardType; otherwise the
		// layout's own image stays.
		LifePicsUtils.CreditCardType type = LifePicsUtils.getCreditCardType(payment.getCardNumber());
		if (type != null) {
			Drawable cardIcon = LifePicsUtils.getCardIcon(activity, type);
			cardImage.setImageDrawable(cardIcon);
		}
		name.setText(payment.getBillingName());
		// Only the last four digits are shown, so "4111111111111111" with expiry "12/25" becomes
		// "****1111 | EXP 12/25". A card number shorter than four characters makes substring
		// throw.
		StringBuilder sb = new StringBuilder("****");
		sb.append(payment.getCardNumber().substring(payment.getCardNumber().length() - 4));  
		sb.append(" | EXP ").append(payment.getExpirationDate());
		cardInfo.setText(sb.toString());

		return paymentView;

	}

}
