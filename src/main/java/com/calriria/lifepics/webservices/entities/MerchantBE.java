/*
 * Holds a merchant's ID, name and logo URL, plus the store selected for it.
 */
package com.calriria.lifepics.webservices.entities;

import com.calriria.lifepics.model.purchases.Store;

public class MerchantBE {

	public String	MerchantId;
	public String	MerchantName;
	public String	logoUrl;	
	
	public Store	SelectedStore;
	
}//class MerchantBE
