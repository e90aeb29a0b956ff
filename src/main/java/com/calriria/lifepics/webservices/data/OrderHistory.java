/*
 * Reads a user's order history. parseList parses the raw JSON text into an array and calls parse
 * once per element, keeping the server's order. Each OrderHistory holds only the three values
 * parse read, set once by the constructor.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One past order of a user: its merchant order ID, date and grand total.
 */
public class OrderHistory {
	private String merchantOrderID;
	private String orderDate;
	private double grandTotal;

	public OrderHistory(String merchantOrderID, String orderDate, double grandTotal) {
		this.merchantOrderID = merchantOrderID;
		this.orderDate = orderDate;
		this.grandTotal = grandTotal;
	}

	/**
	 * An element without MerchantOrderID makes getString throw, so one bad entry fails the whole
	 * list rather than being skipped.
	 */
	public static List<OrderHistory> parseList(String jsonList) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonList);

		List<OrderHistory> orders = new ArrayList<OrderHistory>();

		for (int i = 0; i < jsonArray.length(); i++) {
			orders.add(parse(jsonArray.getJSONObject(i)));
		}

		return orders;
	}

	/**
	 * MerchantOrderID is required. OrderDate is kept as the server's text, and a missing
	 * GrandTotal reads as 0.
	 */
	public static OrderHistory parse(JSONObject object) throws JSONException {
		return new OrderHistory(object.getString("MerchantOrderID"), object.optString("OrderDate"),
				object.optDouble("GrandTotal", 0));
	}
}
