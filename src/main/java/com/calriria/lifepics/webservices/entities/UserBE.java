/*
 * Holds a user's ID, first name, merchant and error text.
 */
package com.calriria.lifepics.webservices.entities;

public class UserBE {
	
	public String		UserID;
	public String		FirstName;
	
	public MerchantBE	Merchant;
	
	public String		ErrorInfo;
	
}//class UserBE
