/*
 * Describes one cart line item and builds it from a JSON object. parse first reads the scalar
 * keys. It then walks the "Images" array, collecting each element's "ImageID", and walks the
 * "Attributes" array, handing each element to CartAttribute.parse. The two lists are passed to the
 * constructor and stored as given, so the getters return the very list instances that parse built.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartItemInfo {

	private String merchantID;
	private String pickupLocationID;
	private String productID;
	private int quantity;
	private boolean isPickup;
	private boolean isPayAtStore;
	/**
	 * Holds image identifiers only, not image objects; parse fills it from the ImageID of each
	 * entry in the JSON "Images" array.
	 */
	private List<String> images;
	private List<CartAttribute> attributes;

	public CartItemInfo(String merchantID, String pickupLocationID,
			String productID, int quantity, boolean isPickup,
			boolean isPayAtStore, List<String> images,
			List<CartAttribute> attributes) {
		super();
		this.merchantID = merchantID;
		this.pickupLocationID = pickupLocationID;
		this.productID = productID;
		this.quantity = quantity;
		this.isPickup = isPickup;
		this.isPayAtStore = isPayAtStore;
		// Stores the caller's list references directly, so later changes made through those
		// references are visible through the getters.
		this.images = images;
		this.attributes = attributes;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getPickupLocationID() {
		return pickupLocationID;
	}

	public void setPickupLocationID(String pickupLocationID) {
		this.pickupLocationID = pickupLocationID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isPickup() {
		return isPickup;
	}

	public void setPickup(boolean isPickup) {
		this.isPickup = isPickup;
	}

	public boolean isPayAtStore() {
		return isPayAtStore;
	}

	public void setPayAtStore(boolean isPayAtStore) {
		this.isPayAtStore = isPayAtStore;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<CartAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<CartAttribute> attributes) {
		this.attributes = attributes;
	}

	public static CartItemInfo parse(String json) throws JSONException {
		
		JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
		return CartItemInfo.parse(object);
	}
	
	public static CartItemInfo parse(JSONObject object) throws JSONException {
		
		// MerchantID is read as a number and turned into text, so the stored merchantID is its
		// decimal form, e.g. 305 becomes "305". A value that cannot be read as an int throws
		// JSONException.
		int merchantID = object.getInt("MerchantID");
		String mID = Integer.toString(merchantID);
		String pickupLocationID = object.getString("PickupLocationID");
		String productID = object.getString("ProductID");
		int quantity = object.getInt("Quantity");
		boolean isPickup = object.getBoolean("IsPickup");
		boolean isPayAtStore = object.getBoolean("IsPayAtStore");
		
		List<String> images = new ArrayList<String>();
		// Both arrays are required: a missing "Images" or "Attributes" key throws JSONException,
		// while an empty array yields an empty list. Each element must be an object, since
		// getJSONObject throws otherwise.
		JSONArray array = object.getJSONArray("Images");
		JSONObject o;
		for (int i = 0; i < array.length(); i++) {
			o = array.getJSONObject(i);
			images.add(o.getString("ImageID"));
		}
		
		List<CartAttribute> attributes = new ArrayList<CartAttribute>();
		array = object.getJSONArray("Attributes");
		for (int i = 0; i < array.length(); i++) {
			o = array.getJSONObject(i);
			// Each attribute object is serialized back to JSON text and handed to the string form
			// of CartAttribute.parse.
			CartAttribute attr = CartAttribute.parse(o.toString());
			attributes.add(attr);
		}
		
		return new CartItemInfo(mID, pickupLocationID, productID, quantity, isPickup, isPayAtStore, images, attributes);
	}
	
	
}
