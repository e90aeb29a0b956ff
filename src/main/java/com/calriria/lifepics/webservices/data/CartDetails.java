/*
 * Parses the server's cart JSON into line objects. parseList walks the array and calls parse for
 * each object, and parse hands images to ImageInfo.parseList and attributes to
 * CartAttribute.parse. Each object keeps only the parsed values, set once in the constructor.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the server's cart: a product, its quantity and price, the images to print and the
 * chosen attributes.
 */
public class CartDetails {
	private String cartItemID;
	private int productID;
	private String description;
	private int quantity;
	private double price;
	private List<ImageInfo> images;
	private List<CartAttribute> attributes;

	public CartDetails(String cartItemID, int productID, String description, int quantity, double price,
			List<ImageInfo> images, List<CartAttribute> attributes) {
		this.cartItemID = cartItemID;
		this.productID = productID;
		this.description = description;
		this.quantity = quantity;
		this.price = price;
		// Both lists are stored as given and the getters return those same lists, so a caller's
		// edits change this line.
		this.images = images;
		this.attributes = attributes;
	}

	public String getCartItemID() {
		return cartItemID;
	}

	public int getProductID() {
		return productID;
	}

	public String getDescription() {
		return description;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getPrice() {
		return price;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public List<CartAttribute> getAttributes() {
		return attributes;
	}

	public static List<CartDetails> parseList(JSONArray jsonArray) throws JSONException {
		List<CartDetails> cartDetails = new ArrayList<CartDetails>();

		for (int i = 0; i < jsonArray.length(); i++) {
			// An item that fails to parse throws out of the loop, so the caller gets no partial
			// cart.
			cartDetails.add(parse(jsonArray.getJSONObject(i)));
		}

		return cartDetails;
	}

	/**
	 * CartItemID, ProductID, Quantity and Price are required. Missing Images or Attributes give
	 * empty lists, and a malformed image or attribute fails the whole line.
	 */
	public static CartDetails parse(JSONObject object) throws JSONException {
		String cartItemID = object.getString("CartItemID");
		int productID = object.getInt("ProductID");
		int quantity = object.getInt("Quantity");
		// getInt and getDouble throw JSONException when a key is missing or not numeric; a numeric
		// string such as "4.99" is accepted.
		double price = object.getDouble("Price");

		JSONArray jsonImages = object.optJSONArray("Images");
		// The images array is passed on as its JSON text.
		List<ImageInfo> images = jsonImages != null ? ImageInfo.parseList(jsonImages.toString())
				: new ArrayList<ImageInfo>();

		List<CartAttribute> attributes = new ArrayList<CartAttribute>();
		JSONArray jsonAttributes = object.optJSONArray("Attributes");
		for (int i = 0; jsonAttributes != null && i < jsonAttributes.length(); i++) {
			attributes.add(CartAttribute.parse(jsonAttributes.getJSONObject(i)));
		}

		// Description is optional: optString gives an empty string when the key is absent.
		return new CartDetails(cartItemID, productID, object.optString("Description"), quantity, price, images,
				attributes);
	}
}
