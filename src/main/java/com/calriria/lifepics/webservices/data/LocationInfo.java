/*
 * Reads the service's store listing. parseList parses the raw JSON text into an array and passes
 * each element to parse, which reads the two required IDs, the optional amounts and the optional
 * product array before calling the constructor. Each product is read by ProductInfo.parse, so a
 * store's products keep the array's order. The result is read-only: the constructor sets every
 * field once and only getters follow.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pick-up store location as the service returns it, optionally with the products it offers.
 */
public class LocationInfo {
	private int locationID;
	private int merchantID;
	private String merchantLogo;
	private String merchantName;
	private String storeName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String phone;
	/**
	 * Distance, latitude and longitude stay as the server's text, so any arithmetic on them needs
	 * parsing first. A missing one reads as "", not null.
	 */
	private String distance;
	private String latitude;
	private String longitude;
	/**
	 * Boxed so that null can mean the key was absent, which a primitive 0 could not tell apart
	 * from a real zero amount.
	 */
	private Double minimumOrderAmount;
	private Double payAtDealerMaxAmount;
	private boolean singleFinishOnly;
	/**
	 * Null when the reply had no Products key, and an empty list when it had an empty array, so
	 * callers must check for null before iterating.
	 */
	private List<ProductInfo> products;

	public LocationInfo(int locationID, int merchantID, String merchantLogo, String merchantName, String storeName,
			String address1, String address2, String city, String state, String postalCode, String country,
			String phone, String distance, String latitude, String longitude, Double minimumOrderAmount,
			Double payAtDealerMaxAmount, boolean singleFinishOnly, List<ProductInfo> products) {
		this.locationID = locationID;
		this.merchantID = merchantID;
		this.merchantLogo = merchantLogo;
		this.merchantName = merchantName;
		this.storeName = storeName;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.phone = phone;
		this.distance = distance;
		this.latitude = latitude;
		this.longitude = longitude;
		this.minimumOrderAmount = minimumOrderAmount;
		this.payAtDealerMaxAmount = payAtDealerMaxAmount;
		this.singleFinishOnly = singleFinishOnly;
		this.products = products;
	}

	public int getLocationID() {
		return locationID;
	}

	public int getMerchantID() {
		return merchantID;
	}

	public String getMerchantLogo() {
		return merchantLogo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

	public String getDistance() {
		return distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public Double getMinimumOrderAmount() {
		return minimumOrderAmount;
	}

	public Double getPayAtDealerMaxAmount() {
		return payAtDealerMaxAmount;
	}

	public boolean isSingleFinishOnly() {
		return singleFinishOnly;
	}

	public List<ProductInfo> getProducts() {
		return products;
	}

	/**
	 * The whole text must be a JSON array. The first element that is not an object, or that lacks
	 * LocationID or MerchantID, throws JSONException, and the call fails with no partial list.
	 */
	public static List<LocationInfo> parseList(String jsonList) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonList);

		List<LocationInfo> locations = new ArrayList<LocationInfo>();

		for (int i = 0; i < jsonArray.length(); i++) {
			locations.add(parse(jsonArray.getJSONObject(i)));
		}

		return locations;
	}

	/**
	 * LocationID and MerchantID are required. Missing text reads as "", a missing amount as null
	 * and a missing SingleFinishOnly as false. Products stays null when the key is absent, as
	 * when stores are asked for without their products.
	 */
	public static LocationInfo parse(JSONObject jsonObject) throws JSONException {
		// getInt throws when the key is missing, which is what makes these two keys required.
		int locationID = jsonObject.getInt("LocationID");
		int merchantID = jsonObject.getInt("MerchantID");

		// The has check keeps an absent amount as null. Once the key exists, getDouble must
		// succeed or the whole parse throws.
		Double minimumOrderAmount = null;
		if (jsonObject.has("MinimumOrderAmount")) {
			minimumOrderAmount = jsonObject.getDouble("MinimumOrderAmount");
		}

		Double payAtDealerMaxAmount = null;
		if (jsonObject.has("PayAtDealerMaxAmount")) {
			payAtDealerMaxAmount = jsonObject.getDouble("PayAtDealerMaxAmount");
		}

		List<ProductInfo> products = null;
		if (jsonObject.has("Products")) {
			// Each product goes through ProductInfo.parse in turn, so one malformed product fails
			// the whole location.
			JSONArray jsonProducts = jsonObject.getJSONArray("Products");
			products = new ArrayList<ProductInfo>();
			for (int i = 0; i < jsonProducts.length(); i++) {
				products.add(ProductInfo.parse(jsonProducts.getJSONObject(i)));
			}
		}

		// Every optString here falls back to "", so the text getters of a parsed location never
		// return null.
		return new LocationInfo(locationID, merchantID, jsonObject.optString("MerchantLogo"),
				jsonObject.optString("MerchantName"), jsonObject.optString("StoreName"),
				jsonObject.optString("Address1"), jsonObject.optString("Address2"), jsonObject.optString("City"),
				jsonObject.optString("State"), jsonObject.optString("PostalCode"), jsonObject.optString("Country"),
				jsonObject.optString("Phone"), jsonObject.optString("Distance"), jsonObject.optString("Latitude"),
				jsonObject.optString("Longitude"), minimumOrderAmount, payAtDealerMaxAmount,
				jsonObject.optBoolean("SingleFinishOnly"), products);
	}
}
