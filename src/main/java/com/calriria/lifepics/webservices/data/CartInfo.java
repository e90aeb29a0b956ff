/*
 * Holds the identifiers and flags of one cart, built either field by field through the setters or
 * from a JSON object by parse. The string overload of parse tokenizes the text and hands the
 * resulting object to the JSONObject overload. That overload reads all nine keys and passes them
 * to the full constructor. Every key is required: a missing key, or a flag that cannot be read as
 * a boolean, makes parse throw JSONException, and no object is returned.
 */
package com.calriria.lifepics.webservices.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartInfo {

	private String cartID;
	private String billingAddressID;
	private String shippingAddressID;
	private String shippingMethodRelID;
	private String pickupLocationID;
	private boolean isPickup;
	private boolean forceToCart;
	private String pricingPackageID;
	private String lastPage;

	/**
	 * Leaves every string field null and both flags false, for callers that fill the object
	 * through the setters.
	 */
	public CartInfo(){
		
	}
	
	/**
	 * Arguments are taken by position, in the same order parse reads the keys.
	 */
	public CartInfo(String cartID, String billingAddressID,
			String shippingAddressID, String shippingMethodRelID, String pickupLocationID, boolean isPickup,
			boolean forceToCart, String pricingPackageID, String lastPage) {
		super();
		this.cartID = cartID;
		this.billingAddressID = billingAddressID;
		this.shippingAddressID = shippingAddressID;
		this.shippingMethodRelID = shippingMethodRelID;
		this.pickupLocationID = pickupLocationID;
		this.isPickup = isPickup;
		this.forceToCart = forceToCart;
		this.pricingPackageID = pricingPackageID;
		this.lastPage = lastPage;
	}

	public String getCartID() {
		return cartID;
	}

	public void setCartID(String cartID) {
		this.cartID = cartID;
	}

	public String getBillingAddressID() {
		return billingAddressID;
	}

	public void setBillingAddressID(String billingAddressID) {
		this.billingAddressID = billingAddressID;
	}

	public String getShippingAddressID() {
		return shippingAddressID;
	}

	public void setShippingAddressID(String shippingAddressID) {
		this.shippingAddressID = shippingAddressID;
	}

	public String getShippingMethodRelID() {
		return shippingMethodRelID;
	}

	public void setShippingMethodRelID(String shippingMethodRelID) {
		this.shippingMethodRelID = shippingMethodRelID;
	}

	public String getPickupLocationID() {
		return pickupLocationID;
	}

	public void setPickupLocationID(String pickupLocationID) {
		this.pickupLocationID = pickupLocationID;
	}

	public boolean isPickup() {
		return isPickup;
	}

	public void setPickup(boolean isPickup) {
		this.isPickup = isPickup;
	}

	public boolean isForceToCart() {
		return forceToCart;
	}

	public void setForceToCart(boolean forceToCart) {
		this.forceToCart = forceToCart;
	}

	public String getPricingPackageID() {
		return pricingPackageID;
	}

	public void setPricingPackageID(String pricingPackageID) {
		this.pricingPackageID = pricingPackageID;
	}

	public String getLastPage() {
		return lastPage;
	}

	public void setLastPage(String lastPage) {
		this.lastPage = lastPage;
	}
	
	public static CartInfo parse(String json) throws JSONException {

		// nextValue returns whatever value the text starts with, so text whose top level is an
		// array or a bare value fails this cast with ClassCastException rather than JSONException.
		JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
		return parse(object);
	}

	public static CartInfo parse(JSONObject object) throws JSONException {

		// Each getString throws JSONException when its key is absent, so parsing stops at the
		// first missing key and no partially filled CartInfo is produced.
		String cartID = object.getString("CartID");
		String billingAddressID = object.getString("BillingAddressID");
		String shippingAddressID = object.getString("ShippingAddressID");
		String shippingMethodRelID = object.getString("ShippingMethodRelID");
		String pickupLocationsID = object.getString("PickupLocationID");
		// getBoolean throws JSONException when the key is missing or its value cannot be read as a
		// boolean.
		boolean isPickup = object.getBoolean("IsPickup");
		boolean forceToCart = object.getBoolean("ForceToCart");
		String pricingPackageID = object.getString("PricingPackageID");
		String lastPage = object.getString("LastPage");

		// The local read from "PickupLocationID" fills the pickupLocationID field. Most
		// neighbouring parameters are all strings, so a swapped argument here would still compile
		// and silently mix up identifiers.
		return new CartInfo(cartID, billingAddressID,
				shippingAddressID, shippingMethodRelID, pickupLocationsID, isPickup,
				forceToCart, pricingPackageID, lastPage);

	}

}
