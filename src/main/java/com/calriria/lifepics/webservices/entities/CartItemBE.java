/*
 * Describes one cart line (product, quantity, prices, pictures and attributes) and derives what a
 * list row shows: a thumbnail URL and title from the first picture, and prices in US currency.
 */
package com.calriria.lifepics.webservices.entities;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class CartItemBE {

	public int						ID;
	public int						ProductID;
	public String					Description;
	public int						Quantity;
	public BigDecimal				Price;
	public BigDecimal				SubTotal;
	
	public List<ImageBE>			Pics;
	
	// product's attributes to display
	public List<ProductAttributeBE>	Attributes;
	
	/**
	 * Uses the first picture at resolution "250"; a null or empty Pics list falls back to a fixed
	 * placeholder image URL.
	 */
	public String getImageUrl()
	{
		if (this.Pics != null) {
			if (this.Pics.size() > 0)
				return this.Pics.get(0).getPathAtResolution("250");
			else
				return "http://www.photo-service.example/marketing/noimage.jpg";
		}
		else
			return "http://www.photo-service.example/marketing/noimage.jpg";
	}//.getImageUrl();
	
	/**
	 * Title of the first picture, or null when Pics is null or empty.
	 */
	public String getImageTitle()
	{
		if (this.Pics != null) {
			if (this.Pics.size() > 0)
				return this.Pics.get(0).ImageTitle;
			else
				return null;
		}
		else
			return null;
	}//.getImageTitle();
	
	public String getPriceDisplay()
	{
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
		return n.format(this.Price);
	}//.getPriceDisplay();

	public String getSubTotalDisplay()
	{
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.US);
		return n.format(this.SubTotal);
	}//.getSubTotalDisplay();
	
}//class CartItemBE
