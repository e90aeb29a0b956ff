/*
 * One attribute of a cart item, with its group name, value and price offset. parse reads it from
 * JSON, and toJson writes the same four keys back.
 */
package com.calriria.lifepics.webservices.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartAttribute {

	private int attributeID;
	private String groupName;
	private String value;
	private double priceOffset;
	
	public CartAttribute(int attributeID, String groupName, String value, double priceOffset) {
		this.priceOffset = priceOffset;
		this.attributeID = attributeID;
		this.groupName = groupName;
		this.value = value;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public double getPriceOffset() {
		return priceOffset;
	}

	public void setPriceOffset(double priceOffset) {
		this.priceOffset = priceOffset;
	}
	
	public static CartAttribute parse(String json) throws JSONException {
		JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
		return parse(object);
	}
	
	public static CartAttribute parse(JSONObject object) throws JSONException {
		int attributeID = object.getInt("AttributeID");
		String groupName = object.getString("GroupName");
		String value = object.getString("Value");
		// Read as text then parsed, so both 1.5 and "1.5" in the JSON yield 1.5. Text that is not
		// numeric throws NumberFormatException, not JSONException.
		String priceOffset = object.getString("PriceOffset");
		
		return new CartAttribute(attributeID,groupName,value,Double.parseDouble(priceOffset));
	}
	
	/**
	 * The offset is written as a number; parse still reads it back through getString. If put
	 * throws, the error is logged and the object returns with only the keys put so far.
	 */
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		
		try {
			object.put("AttributeID", this.getAttributeID());
			object.put("GroupName", this.getGroupName());
			object.put("Value", this.getValue());
			object.put("PriceOffset", this.getPriceOffset());
		} catch (JSONException e) {
			Log.e("LP", "Exception", e);
		}

		return object;
	}

}
