/*
 * Callback told either that a cart was submitted or that ordering was cancelled.
 */
package com.calriria.lifepics.listeners;

import com.calriria.lifepics.model.purchases.Cart;

public interface OrderStatusListener 
{
	public void didSubmitOrder(Cart cart);
	public void didCancelOrder();
}
