/*
 * Holds the monetary totals of one cart as sent in a JSON object, with one field per key. The
 * string overload of parse tokenizes the text and defers to the JSONObject overload. That overload
 * reads all ten keys and passes them by position to the full constructor. No total is computed
 * here: grandTotal, tax and the rest are stored exactly as received, and nothing checks that they
 * agree with one another.
 */
package com.calriria.lifepics.webservices.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CartTotals {

	private String cartID;
	private double subtotal;
	private double minimumOrderFee;
	private double discount;
	private double shippingTaxRate;
	private double shippingTotal;
	private boolean taxExempt;
	private double taxRate;
	private double tax;
	private double grandTotal;

	/**
	 * Leaves cartID null, every amount 0.0 and taxExempt false until the setters are called.
	 */
	public CartTotals(){
		
	}
	
	public CartTotals(String cartID, double subtotal, double minimumOrderFee,
			double discount, double shippingTaxRate, double shippingTotal,
			boolean taxExempt, double taxRate, double tax, double grandTotal) {
		super();
		this.cartID = cartID;
		this.subtotal = subtotal;
		this.minimumOrderFee = minimumOrderFee;
		this.discount = discount;
		this.shippingTaxRate = shippingTaxRate;
		this.shippingTotal = shippingTotal;
		this.taxExempt = taxExempt;
		this.taxRate = taxRate;
		this.tax = tax;
		this.grandTotal = grandTotal;
	}

	public String getCartID() {
		return cartID;
	}

	public void setCartID(String cartID) {
		this.cartID = cartID;
	}

	public double getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public double getMinimumOrderFee() {
		return minimumOrderFee;
	}

	public void setMinimumOrderFee(double minimumOrderFee) {
		this.minimumOrderFee = minimumOrderFee;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getShippingTaxRate() {
		return shippingTaxRate;
	}

	public void setShippingTaxRate(double shippingTaxRate) {
		this.shippingTaxRate = shippingTaxRate;
	}

	public double getShippingTotal() {
		return shippingTotal;
	}

	public void setShippingTotal(double shippingTotal) {
		this.shippingTotal = shippingTotal;
	}

	public boolean isTaxExempt() {
		return taxExempt;
	}

	public void setTaxExempt(boolean taxExempt) {
		this.taxExempt = taxExempt;
	}

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(double grandTotal) {
		this.grandTotal = grandTotal;
	}
	
	public static CartTotals parse(String json) throws JSONException {
		
		// A top-level array or bare value in the text fails this cast with ClassCastException
		// instead of JSONException.
		JSONObject object =  (JSONObject) new JSONTokener(json).nextValue();
		return parse(object);
	}
	
	public static CartTotals parse(JSONObject object) throws JSONException {
		
		String cartID = object.getString("CartID");
		// Every key is required. getDouble throws JSONException for a missing key or for a value
		// that cannot be read as a number, and parsing stops at the first failure.
		double subtotal = object.getDouble("Subtotal");
		double minimumOrderFee = object.getDouble("MinimumOrderFee");
		double discount = object.getDouble("Discount");
		double shippingTaxRate = object.getDouble("ShippingTaxRate");
		double shippingTotal = object.getDouble("ShippingTotal");
		boolean taxExempt = object.getBoolean("TaxExempt");
		double taxRate = object.getDouble("TaxRate");
		double tax = object.getDouble("Tax");
		double grandTotal = object.getDouble("GrandTotal");
		
		// The constructor takes eight doubles and a boolean by position, so reordering these
		// arguments would still compile yet swap amounts; keep this order matching the parameter
		// list.
		return new CartTotals(cartID, subtotal, minimumOrderFee,
				discount, shippingTaxRate, shippingTotal, taxExempt, taxRate, tax, grandTotal);
	
	}
	
}
