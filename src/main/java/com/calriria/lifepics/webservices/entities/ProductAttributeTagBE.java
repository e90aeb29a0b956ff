/*
 * Pairs a product position with an attribute position; the no-argument constructor leaves both at
 * 0.
 */
package com.calriria.lifepics.webservices.entities;

public class ProductAttributeTagBE {

	public int		ProductPosition;
	public int		AttributePosition;
	
	public ProductAttributeTagBE(int pPos, int aPos)
	{
		this.ProductPosition = pPos;
		this.AttributePosition = aPos;
	}//.ProductAttributeTagBE()

	public ProductAttributeTagBE() {
	}
	
}//class ProductAttributeTagBE
