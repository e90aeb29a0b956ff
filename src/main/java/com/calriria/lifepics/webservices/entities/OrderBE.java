/*
 * Holds an order ID, its items, any error, and a cart item to update.
 */
package com.calriria.lifepics.webservices.entities;

import java.util.List;

public class OrderBE {

	public String				OrderID;
	public List<OrderItemBE>	OrderItems;
	public ErrorBE				Error;
	public CartItemBE			CartItemToUpdate;
	
}//class OrderBE
