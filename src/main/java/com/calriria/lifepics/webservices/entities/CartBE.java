/*
 * Holds a cart's amounts, items and error, and formats each amount as US dollars for display; each
 * display method builds a fresh currency formatter on every call.
 */
package com.calriria.lifepics.webservices.entities;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CartBE {

	public String					Id;
	
	public BigDecimal				SubTotal;
	public BigDecimal				Tax;
	public BigDecimal				Discount;
	public BigDecimal				MinimumOrderFee;
	public BigDecimal				Total;
	
	public ArrayList<CartItemBE>	CartItems;
	
	public ErrorBE					Error;
	
	public String SubTotalDisplay()
	{
		// With Locale.US a SubTotal of 12.5 formats as "$12.50".
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
		return n.format(this.SubTotal);
	}
	
	public String TaxDisplay()
	{
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
		return n.format(this.Tax);
	}
	
	public String DiscountDisplay()
	{
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
		return n.format(this.Discount);
	}
	
	public String MinimumOrderFeeDisplay()
	{
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
		return n.format(this.MinimumOrderFee);
	}
	
	public String TotalDisplay()
	{
		// Unlike the other display methods, any failure here returns an empty string instead of
		// throwing, such as a null Total that the formatter rejects.
		try
		{
			NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
			return n.format(this.Total);
		}//try
		catch (Exception ex)
		{
			return "";
		}//catch
	}//.TotalDisplay()
	
}//class CartBE
