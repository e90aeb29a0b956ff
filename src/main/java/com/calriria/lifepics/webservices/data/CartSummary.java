/*
 * Turns the JSON rows of a cart summary into value objects. parseList walks an array and hands
 * each element to parse, which builds one CartSummary from three optional keys. Each object keeps
 * only what the constructor was given and has no setters.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the cart's summary: a product description with its total quantity and subtotal.
 */
public class CartSummary {
	private String description;
	private int quantity;
	private double subtotal;

	public CartSummary(String description, int quantity, double subtotal) {
		this.description = description;
		this.quantity = quantity;
		this.subtotal = subtotal;
	}

	/**
	 * Keeps the array's order, and an empty array gives an empty list. An element that is not a
	 * JSON object makes getJSONObject throw, so no partial list is returned.
	 */
	public static List<CartSummary> parseList(JSONArray jsonArray) throws JSONException {
		List<CartSummary> cartSummary = new ArrayList<CartSummary>();

		for (int i = 0; i < jsonArray.length(); i++) {
			cartSummary.add(parse(jsonArray.getJSONObject(i)));
		}

		return cartSummary;
	}

	/**
	 * No key is required: missing ones read as "" and 0.
	 */
	public static CartSummary parse(JSONObject object) throws JSONException {
		return new CartSummary(object.optString("Description"), object.optInt("Quantity"),
				object.optDouble("Subtotal", 0));
	}
}
