/*
 * Pairs one product with a list of pictures for an order.
 */
package com.calriria.lifepics.webservices.entities;

import com.calriria.lifepics.model.purchases.Product;

import java.util.List;

public class OrderItemBE {

	public Product				Product;
	public List<ImageBE>		Pictures;
	
}//class OrderItemBE
