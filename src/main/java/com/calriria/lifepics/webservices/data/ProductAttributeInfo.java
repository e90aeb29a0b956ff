/*
 * Holds one product option read from JSON and, through its attributes list, the options nested
 * under it, which forms a tree. The string parse turns text into a JSONObject and hands it to the
 * object parse. The object parse reads each key in turn and recurses for each entry of the
 * Attributes array. Only AttributeID is required. Every other field falls back to an empty string,
 * false, zero or an empty list when its read throws.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductAttributeInfo {
	private int attributeID;
	private String groupName;
	private String displayType;
	private String value;
	private boolean isDefault;
	private double priceOffset;
	/**
	 * Child options built by parse from the nested Attributes array. Parse always supplies a list,
	 * possibly empty, but the constructor and setter store whatever they are passed, null
	 * included.
	 */
	private List<ProductAttributeInfo> attributes;
	
	public ProductAttributeInfo(int attributeID, String groupName, String displayType, String value, boolean isDefault, double priceOffset, List<ProductAttributeInfo> attributes) {
		this.attributeID = attributeID;
		this.groupName = groupName;
		this.displayType = displayType;
		this.value = value;
		this.isDefault = isDefault;
		this.priceOffset = priceOffset;
		this.attributes = attributes;
	}

	public int getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(int attributeID) {
		this.attributeID = attributeID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public double getPriceOffset() {
		return priceOffset;
	}

	public void setPriceOffset(double priceOffset) {
		this.priceOffset = priceOffset;
	}

	public List<ProductAttributeInfo> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ProductAttributeInfo> attributes) {
		this.attributes = attributes;
	}
	
	
	public static ProductAttributeInfo parse(String json) throws JSONException {
		
		// nextValue returns whatever value the text starts with. Because of the cast, input whose
		// top-level value is an array or a plain value fails with ClassCastException rather than
		// JSONException.
		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		
		return parse(jsonObject);
	}
	

	/**
	 * getInt for AttributeID sits outside any try, so a missing or non-numeric ID throws
	 * JSONException out of this method. It is the only field whose absence fails the parse.
	 */
	public static ProductAttributeInfo parse(JSONObject jsonObject) throws JSONException {
		
		// get attribute id
		int attributeID = jsonObject.getInt("AttributeID");
		
		// get group name
		String groupName = "";
		try {
			groupName = jsonObject.getString("GroupName");			 
		} catch (Exception ex) {}
		
		// get display type
		String displayType = "";
		try {
			displayType = jsonObject.getString("DisplayType");			 
		} catch (Exception ex) {}
		
		// get value
		String value = "";
		try {
			value = jsonObject.getString("Value");			 
		} catch (Exception ex) {}

		// get is default
		boolean isDefault = false;
		try {
			isDefault = jsonObject.getBoolean("IsDefault");			 
		} catch (Exception ex) {}		
		
		// get price offset		
		double priceOffset = 0;
		try {
			priceOffset = jsonObject.getDouble("PriceOffset");			 
		} catch (Exception ex) {}		

		
		// get attributes
		List<ProductAttributeInfo> attributes = new ArrayList<ProductAttributeInfo>();
					
		try {
			JSONArray jsonAttributeArray = jsonObject.getJSONArray("Attributes");
			
			for(int i = 0; i < jsonAttributeArray.length(); i++) {
				JSONObject jsonAttributeObject = jsonAttributeArray.getJSONObject(i);
				
				// Each child is parsed by this same method, so a child lacking AttributeID throws
				// JSONException. The catch below absorbs it and ends the loop, keeping the
				// children already added. With three children where the second has no ID, the list
				// holds only the first.
				ProductAttributeInfo attribute = parse(jsonAttributeObject);
				attributes.add(attribute);
			}
				
		} catch(JSONException nfe) { }
		
		
		
		return new ProductAttributeInfo(attributeID, groupName, displayType, value, isDefault, priceOffset, attributes);
	}
	

}
