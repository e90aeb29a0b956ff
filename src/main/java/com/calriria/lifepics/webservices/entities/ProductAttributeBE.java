/*
 * One selectable product option and how its extra price is shown.
 */
package com.calriria.lifepics.webservices.entities;

import java.math.BigDecimal;

public class ProductAttributeBE {

	public int		Id;
	public String	GroupName;
	public String	DisplayType;
	public String	Value;
	public boolean	IsDefault;
	public BigDecimal	PriceOffset;
	public boolean	Selected;
	
    public String PriceDisplay()
    {
    	// A positive offset shows as "$" plus the BigDecimal text, so 2.50 gives "$2.50"; zero or
    	// a negative offset gives "(no charge)", and null throws.
    	if (this.PriceOffset.compareTo(BigDecimal.ZERO) > 0)
    		return "$"+ this.PriceOffset.toString();
    	else
    		return "(no charge)";
    }//.PriceDisplay()
    
}//class ProductAttributeBE
