/*
 * Groups a cart id with its info, totals, summary list and detail list, parsed from JSON. Only
 * CartID is required; each section is parsed in its own try block. A missing or malformed section
 * therefore leaves info or totals null, or keeps the empty starting list, without failing the
 * whole cart.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Cart {
	
	private String cartID;
	private CartInfo cartInfo;
	private CartTotals cartTotals;
	private List<CartSummary> cartSummary;
	private List<CartDetails> cartDetails;
	
	/**
	 * Starts with empty parts and a null id, whereas parse may leave info and totals null, so code
	 * handling both paths must allow for null.
	 */
	public Cart() {
		this.cartInfo = new CartInfo();
		this.cartTotals = new CartTotals();
		this.cartSummary = new ArrayList<CartSummary>();
		this.cartDetails = new ArrayList<CartDetails>();
	}
	
	public Cart(String cartID, CartInfo cartInfo, CartTotals cartTotals, List<CartSummary> cartSummary, List<CartDetails> cartDetails) {
		this.cartID = cartID;
		this.cartInfo = cartInfo;
		this.cartTotals = cartTotals;
		this.cartSummary= cartSummary;
		this.cartDetails = cartDetails;
	}

	public String getCartID() {
		return cartID;
	}

	public void setCartID(String cartID) {
		this.cartID = cartID;
	}

	public CartInfo getCartInfo() {
		return cartInfo;
	}

	public void setCartInfo(CartInfo cartInfo) {
		this.cartInfo = cartInfo;
	}

	public CartTotals getCartTotals() {
		return cartTotals;
	}

	public void setCartTotals(CartTotals cartTotals) {
		this.cartTotals = cartTotals;
	}

	public List<CartSummary> getCartSummary() {
		return cartSummary;
	}

	public void setCartSummary(List<CartSummary> cartSummary) {
		this.cartSummary = cartSummary;
	}

	public List<CartDetails> getCartDetails() {
		return cartDetails;
	}

	public void setCartDetails(List<CartDetails> cartDetails) {
		this.cartDetails = cartDetails;
	}
	
	public static Cart parse(String json) throws JSONException {
		JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
		return parse(object);
	}
	
	/**
	 * A missing CartID throws JSONException; every exception from the four sections is swallowed.
	 */
	public static Cart parse(JSONObject object) throws JSONException {
		String id = object.getString("CartID");
		CartInfo cartInfo = null;
		try {
			cartInfo = CartInfo.parse(object.getJSONObject("CartInfo"));
		} catch (Exception ex) { cartInfo = null; }
		
		CartTotals cartTotals = null;
		try {
			cartTotals = CartTotals.parse(object.getJSONObject("CartTotals"));
		} catch (Exception ex) { cartTotals = null; }

		// This empty list is what remains when CartSummary is absent or CartSummary.parseList
		// throws.
		List<CartSummary> cartSummary = new ArrayList<CartSummary>();
		try {
			cartSummary = CartSummary.parseList(object.getJSONArray("CartSummary"));
		} catch (Exception ex) { }
		
		// Same fallback for details: an empty list remains when the array is missing or fails to
		// parse.
		List<CartDetails> cartDetails = new ArrayList<CartDetails>();
		try {
			cartDetails = CartDetails.parseList(object.getJSONArray("CartDetails"));
		} catch (Exception ex) { }
		
		return new Cart(id,cartInfo,cartTotals,cartSummary,cartDetails);
	}
}
