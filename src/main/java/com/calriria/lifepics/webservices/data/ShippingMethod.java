/*
 * Models a shipping option read from JSON. parseList builds one object per array element through
 * the object parse, and the string parse wraps a single object. Every field is required: each key
 * is read with no fallback, so any missing or unconvertible value throws JSONException.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShippingMethod {
	private int shippingMethodMerchantRelID;
	private int shippingMethodID;
	private String name;
	private double price;
	private boolean availableForAllProducts;
	private String shippingDisplay;
	
	public ShippingMethod(int shippingMethodMerchantRelID, int shippingMethodID, String name, double price, boolean availableForAllProducts, String shippingDisplay) {
		this.shippingMethodMerchantRelID = shippingMethodMerchantRelID;;
		this.shippingMethodID = shippingMethodID;
		this.name = name;
		this.price = price;
		this.availableForAllProducts = availableForAllProducts;
		this.shippingDisplay = shippingDisplay;
	}

	public int getShippingMethodMerchantRelID() {
		return shippingMethodMerchantRelID;
	}

	public void setShippingMethodMerchantRelID(int shippingMethodMerchantRelID) {
		this.shippingMethodMerchantRelID = shippingMethodMerchantRelID;
	}

	public int getShippingMethodID() {
		return shippingMethodID;
	}

	public void setShippingMethodID(int shippingMethodID) {
		this.shippingMethodID = shippingMethodID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isAvailableForAllProducts() {
		return availableForAllProducts;
	}

	public void setAvailableForAllProducts(boolean availableForAllProducts) {
		this.availableForAllProducts = availableForAllProducts;
	}

	public String getShippingDisplay() {
		return shippingDisplay;
	}

	public void setShippingDisplay(String shippingDisplay) {
		this.shippingDisplay = shippingDisplay;
	}	
	
	/**
	 * The object parse throws on any missing key and nothing here catches it. One incomplete
	 * element therefore fails the whole list, and no partial result is returned.
	 */
	public static List<ShippingMethod> parseList(String jsonList) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonList);
				
		List<ShippingMethod> shippingMethods = new ArrayList<ShippingMethod>();
		
		for(int i = 0; i< jsonArray.length(); i++) {
			JSONObject o = jsonArray.getJSONObject(i);
			
			shippingMethods.add(parse(o));
		}
		
		return shippingMethods;
	}
	
	public static ShippingMethod parse(String json) throws JSONException {
		// Because of the cast, text whose top-level value is not a JSON object fails with
		// ClassCastException.
		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		
		return parse(jsonObject);
	}
	
	/**
	 * Keys are read in a fixed order, and the first one that fails decides the exception. No
	 * object is built until all six values have been read.
	 */
	public static ShippingMethod parse(JSONObject jsonObject) throws JSONException {
		
		// ShippingMethodMerchantRelID
		int shippingMethodMerchantRelID = jsonObject.getInt("ShippingMethodMerchantRelID");
		
		// ShippingMethodID
		int shippingMethodID = jsonObject.getInt("ShippingMethodID");
		
		// Name
		String name = jsonObject.getString("Name");
		
		// Price
		double price = jsonObject.getDouble("Price");
		
		// AvailableForAllProducts
		boolean availableForAllProducts = jsonObject.getBoolean("AvailableForAllProducts");
		
		// ShippingDisplay
		String shippingDisplay = jsonObject.getString("ShippingDisplay");
		
		return new ShippingMethod(shippingMethodMerchantRelID, shippingMethodID, name, price, availableForAllProducts, shippingDisplay);
	}
}
