/*
 * Maps an address between the app's fields and the service's JSON. parseList and parse read a
 * server reply or stored text, toJson writes the same keys back, and the constructor is the only
 * way to set the fields. Both directions use one key set, so an object written by toJson and read
 * by parse keeps every non-null field. The field address1 travels under the key "Address", while
 * the other lines use "Address2" and "Address3", so renaming a key means changing both parse and
 * toJson.
 */
package com.calriria.lifepics.webservices.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping or billing address. It is Serializable so it can travel as an Intent extra, and
 * toJson/parse use the same keys, so an address saved in preferences reads back unchanged.
 */
public class UserAddressInfo implements Serializable {

	/**
	 * All thirteen fields are Strings, which keeps the object Serializable without further work.
	 * Any of them can be null.
	 */
	private String addressId;
	private String firstName;
	private String lastName;
	private String address1;
	private String address2;
	private String address3;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String phone;
	private String email;
	private String quickName;

	public UserAddressInfo(String addressId, String firstName, String lastName, String address1, String address2,
			String address3, String city, String state, String postalCode, String country, String phone,
			String email, String quickName) {
		this.addressId = addressId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
		this.phone = phone;
		this.email = email;
		this.quickName = quickName;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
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

	public String getEmail() {
		return email;
	}

	public String getQuickName() {
		return quickName;
	}

	/**
	 * Throws JSONException if the text is not an array or an element is not an object. The list
	 * keeps the array's order, and an empty array gives an empty list.
	 */
	public static List<UserAddressInfo> parseList(String jsonList) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonList);

		List<UserAddressInfo> addresses = new ArrayList<UserAddressInfo>();

		for (int i = 0; i < jsonArray.length(); i++) {
			addresses.add(parse(jsonArray.getJSONObject(i)));
		}

		return addresses;
	}

	/**
	 * Every key is optional and a missing one reads as null, because toJson leaves out null
	 * fields and the server's reply need not carry Email or QuickName.
	 */
	public static UserAddressInfo parse(JSONObject object) throws JSONException {
		// The second argument makes an absent key read as null instead of optString's usual "".
		// This is what lets a round trip through toJson keep null fields null.
		return new UserAddressInfo(object.optString("AddressID", null), object.optString("FirstName", null),
				object.optString("LastName", null), object.optString("Address", null),
				object.optString("Address2", null), object.optString("Address3", null),
				object.optString("City", null), object.optString("State", null),
				object.optString("PostalCode", null), object.optString("Country", null),
				object.optString("Phone", null), object.optString("Email", null),
				object.optString("QuickName", null));
	}

	/**
	 * Uses the AddAddressForUser keys plus Email and QuickName. A null field leaves its key out.
	 */
	public JSONObject toJson() throws JSONException {
		// A fresh object on each call, so a caller can add keys to it without touching any other
		// copy.
		JSONObject object = new JSONObject();

		object.put("AddressID", addressId);
		object.put("FirstName", firstName);
		object.put("LastName", lastName);
		object.put("Address", address1);
		object.put("Address2", address2);
		object.put("Address3", address3);
		object.put("City", city);
		object.put("State", state);
		object.put("PostalCode", postalCode);
		object.put("Country", country);
		object.put("Phone", phone);
		object.put("Email", email);
		object.put("QuickName", quickName);

		return object;
	}
}
