/*
 * Carries a progress report for one cart item: a percentage, a status message, the item and a type
 * code.
 */
package com.calriria.lifepics.webservices.entities;

public class CartItemProgressBE {
	
	public int			Percent;
	public String		StatusMessage;
	public CartItemBE	CartItem;
	public int			Type;
	
	/**
	 * This constructor leaves Type at its default of 0.
	 */
	public CartItemProgressBE(int percent, String statusMsg, CartItemBE item)
	{
		this.Percent = percent;
		this.StatusMessage = statusMsg;
		this.CartItem = item;
	}//.CartItemProgressBE()
	
	public CartItemProgressBE(int percent, String statusMsg, CartItemBE item, int type)
	{
		this.Percent = percent;
		this.StatusMessage = statusMsg;
		this.CartItem = item;
		this.Type = type;
	}//.CartItemProgressBE()
	
}//class CartItemProgressBE
