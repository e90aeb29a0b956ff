/*
 * Models a catalog product read from JSON, with its size, resolution, category, preview content,
 * nested option tree and pricing tiers. parseList turns JSON array text into products by passing
 * each element to the object parse, and the string parse does the same for a single object. The
 * object parse reads every key in its own try block. As a result, each missing or unreadable field
 * keeps its default of zero or an empty string instead of failing the product. Option entries are
 * handed to ProductAttributeInfo.parse and tier entries to PricingTier.parse.
 */
package com.calriria.lifepics.webservices.data;

import android.util.Log;

import com.calriria.lifepics.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductInfo {
	private int productID;
	private String sku;
	private String description;
	private double basePrice;
	private double width;
	private double length;
	private double widthResolution;
	private double lengthResolution;
	private int categoryID;
	private String categoryName;
	private String previewImage;
	private String previewText;
	private List<ProductAttributeInfo> attributes;
	/**
	 * Tiers read from the PricingTier array, in array order. The list is empty when that key is
	 * absent.
	 */
	private List<PricingTier> pricingTier;

	public ProductInfo(int productID, String sku, String description, double basePrice, double width, double length, double widthResolution, double lengthResolution, int categoryID, String categoryName, String previewImage, String previewText, List<ProductAttributeInfo> attributes, List<PricingTier> pricingTier) {
		this.productID = productID;
		this.sku = sku;
		this.description = description;
		this.basePrice = basePrice;
		this.width = width;
		this.length = length;
		this.widthResolution = widthResolution;
		this.lengthResolution = lengthResolution;
		this.categoryID = categoryID;
		this.categoryName = categoryName;
		this.previewImage = previewImage;
		this.previewText = previewText;
		this.attributes = attributes;
		this.pricingTier = pricingTier;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getWidthResolution() {
		return widthResolution;
	}

	public void setWidthResolution(double widthResolution) {
		this.widthResolution = widthResolution;
	}

	public double getLengthResolution() {
		return lengthResolution;
	}

	public void setLengthResolution(double lengthResolution) {
		this.lengthResolution = lengthResolution;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public String getPreviewText() {
		return previewText;
	}

	public void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	public List<ProductAttributeInfo> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ProductAttributeInfo> attributes) {
		this.attributes = attributes;
	}	
	
	/**
	 * Malformed array text, or an element that is not a JSON object, throws JSONException and
	 * discards the whole list. Missing fields inside an element do not, because the object parse
	 * falls back to a default for each one.
	 */
	public static List<ProductInfo> parseList(String jsonList) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonList);
				
		List<ProductInfo> productInfo = new ArrayList<ProductInfo>();
		
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			
			productInfo.add(parse(jsonObject));
		}
		
		return productInfo;
	}
	
	public static ProductInfo parse(String json) throws JSONException {
		
		// The cast requires the text to start with a JSON object. An array or plain value at the
		// top fails with ClassCastException instead of JSONException.
		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		
		return parse(jsonObject);
	}
	
	
	/**
	 * Unlike ProductAttributeInfo.parse, even the ID is optional here. A product without ProductID
	 * comes back with ID 0, so the result alone does not distinguish it from a real zero.
	 */
	public static ProductInfo parse(JSONObject jsonObject) throws JSONException {		
		// get product id
		int productID = 0;		
		try {
			productID = jsonObject.getInt("ProductID");			 
		} catch(Exception ex) {  }

		
		// get sku
		String sku = "";
		try {
			sku = jsonObject.getString("SKU");			 
		} catch (Exception ex) {}

		
		// get description
		String description = "";
		try {
			description = jsonObject.getString("Description");			 
		} catch (Exception ex) {}		
		
		// get base price
		double basePrice = 0;		
		try {
			basePrice = jsonObject.getDouble("BasePrice");			 
		} catch (Exception ex) {}		
		
		// get width
		double width = 0;		
		try {
			width = jsonObject.getDouble("Width");;			 
		} catch (Exception ex) {}		
		
		// get length
		double length = 0;		
		try {
			length = jsonObject.getDouble("Length");			 
		} catch (Exception ex) {}		
		
		// get width resolution
		double widthResolution = 0;		
		try {
			widthResolution = jsonObject.getDouble("WidthResolution");			 
		} catch (Exception ex) {}		
		
		// get length resolution
		double lengthResolution = 0;		
		try {
			lengthResolution = jsonObject.getDouble("LengthResolution");			 
		} catch (Exception ex) {}
		
		// get category id
		int categoryID = 0;		
		try {
			categoryID = jsonObject.getInt("CategoryID");			 
		} catch (Exception ex) {}
		
		// get category name
		String categoryName = "";
		try {
			categoryName = jsonObject.getString("CategoryName");			 
		} catch (Exception ex) {}
		
		// get preview image
		String previewImage = "";
		try {
			previewImage = jsonObject.getString("PreviewImage");			 
		} catch (Exception ex) {}
		
		// get preview text
		String previewText = "";
		try {
			previewText = jsonObject.getString("PreviewText");			 
		} catch (Exception ex) {}
		
		
		// get attributes
		List<ProductAttributeInfo> attributes = new ArrayList<ProductAttributeInfo>();
		JSONArray jsonAttributeArray = new JSONArray();
		// Any exception ends the loop and keeps the options already added, including one thrown by
		// a nested option without AttributeID. With four entries where the third fails, the
		// product carries the first two.
		try {
			jsonAttributeArray = jsonObject.getJSONArray("Attributes");
			
			for(int i = 0; i < jsonAttributeArray.length(); i++) {
				JSONObject jsonAttributeObject = jsonAttributeArray.getJSONObject(i);
				
				ProductAttributeInfo attribute = ProductAttributeInfo.parse(jsonAttributeObject);
				attributes.add(attribute);
			}
				
		} catch(Exception nfe) {
			// The failure is logged only when MainApplication.isDebug() returns true; otherwise it
			// is dropped.
			if(MainApplication.isDebug()) {
				Log.e("LP", "Exception", nfe);
			}
		}
		
		
		// get pricing tiers
		List<PricingTier> pricingTier = new ArrayList<PricingTier>();
		JSONArray jsonPricingTierArray = new JSONArray();
		
		// Tier parsing follows the same pattern as the options above but without logging. An
		// exception from getJSONArray or from PricingTier.parse stops the loop and leaves the
		// tiers read so far.
		try {
			jsonPricingTierArray = jsonObject.getJSONArray("PricingTier");
			
			for(int i = 0; i < jsonPricingTierArray.length(); i++) {
				JSONObject jsonPricingTierObject = jsonPricingTierArray.getJSONObject(i);
				
				PricingTier tier = PricingTier.parse(jsonPricingTierObject);
				pricingTier.add(tier);
			}
				
		} catch (Exception nfe) {}
		
		// Both lists are non-null here and are empty when their keys are missing.
		return new ProductInfo(productID, sku, description, basePrice, width, length, widthResolution, lengthResolution, categoryID, categoryName, previewImage, previewText, attributes, pricingTier);
							
	}
	

}
