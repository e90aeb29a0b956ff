/*
 * Describes one price band: start and end quantity, price, retail price and savings. parseList
 * turns a top-level JSON array into tiers by passing each element to the JSONObject form of parse,
 * while the string form of parse handles a single object. All five keys are required. Values are
 * stored as read, with no check that savings matches the other prices or that the start is below
 * the end.
 */
package com.calriria.lifepics.webservices.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PricingTier {

	/**
	 * Fields are boxed, so the constructor and setters accept null, but tiers built by parse never
	 * hold null because parse reads primitives that are then autoboxed.
	 */
	private Integer startQuantitiy;
	
	private Integer endQuantity;
	
	private Double price;
	
	private Double retailPrice;
	
	private Double savings;
	
	public PricingTier(Integer startQuantitiy, Integer endQuantity,
			Double price, Double retailPrice, Double savings) {
		super();
		this.startQuantitiy = startQuantitiy;
		this.endQuantity = endQuantity;
		this.price = price;
		this.retailPrice = retailPrice;
		this.savings = savings;
	}

	public Integer getStartQuantitiy() {
		return startQuantitiy;
	}

	public void setStartQuantitiy(Integer startQuantitiy) {
		this.startQuantitiy = startQuantitiy;
	}

	public Integer getEndQuantity() {
		return endQuantity;
	}

	public void setEndQuantity(Integer endQuantity) {
		this.endQuantity = endQuantity;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(Double retailPrice) {
		this.retailPrice = retailPrice;
	}

	public Double getSavings() {
		return savings;
	}

	public void setSavings(Double savings) {
		this.savings = savings;
	}

	public static List<PricingTier> parseList(String json) throws JSONException {
		
		JSONArray array = new JSONArray(json);
		
		List<PricingTier> tiers = new ArrayList<PricingTier>();
		JSONObject object;
		PricingTier tier;
		// An empty array yields an empty list, and one element that fails to parse aborts the
		// whole list with JSONException.
		for(int i = 0; i < array.length(); i++)
		{
			object = array.getJSONObject(i);
			tier = PricingTier.parse(object);
			tiers.add(tier);
		}
		
		return tiers;
	}
	
	public static PricingTier parse(String json) throws JSONException {
		
		JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
		return parse(object);
	}
	
	public static PricingTier parse(JSONObject object) throws JSONException {
		
		// For example,
		// {"StartQuantity":1,"EndQuantity":24,"Price":0.19,"RetailPrice":0.29,"Savings":0.10}
		// gives a tier with start 1, end 24 and those three amounts.
		int startQuantity = object.getInt("StartQuantity");
		int endQuantity = object.getInt("EndQuantity");
		double price = object.getDouble("Price");
		double retailPrice = object.getDouble("RetailPrice");
		double savings = object.getDouble("Savings");
		
		return new PricingTier(startQuantity, endQuantity, price, retailPrice, savings);
		
	}
	
}
