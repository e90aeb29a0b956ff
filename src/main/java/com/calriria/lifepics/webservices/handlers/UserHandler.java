/*
 * Reads an account-creation or user-lookup XML response through SAX into one User with an attached
 * Merchant. A CreateAccount or GetUserID start tag creates a fresh User and Merchant. Field
 * elements raise flags, and characters appends each raw text chunk to the matching string field.
 * getParsedData returns that user, or null if neither element was seen.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.webservices.entities.Merchant;
import com.calriria.lifepics.webservices.entities.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserHandler extends DefaultHandler {

	private boolean inGetUserID = false;
	private boolean inCreateAccount = true;
	private boolean inUserID = false;
	private boolean inMerchantID = false;
	private boolean inMerchantName = false;
	private boolean inMerchantLogo = false;
	private boolean inFirstName = false;
	private boolean inErrorInfo = false;
	/**
	 * Null until a CreateAccount or GetUserID element starts.
	 */
	private User user;

	public UserHandler() {

	}

	public User getParsedData() {
		return this.user;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		

		// CreateAccount is matched ignoring case, while GetUserID and FirstName must match
		// exactly.
		if (localName.equalsIgnoreCase("CreateAccount")) {
			this.inCreateAccount = true;
			// Each such element replaces the previous user, so only the last one is returned.
			this.user = new User();
			this.user.Merchant = new Merchant();
		}
		else if (localName.equals("GetUserID")) {
			this.inGetUserID = true;
			this.user = new User();
			this.user.Merchant = new Merchant();
		} else if (localName.equalsIgnoreCase("UserID")) {
			this.inUserID = true;
		} else if (localName.equalsIgnoreCase("MerchantID")) {
			this.inMerchantID = true;
		} else if (localName.equalsIgnoreCase("MerchantName")) {
			this.inMerchantName = true;
		} else if (localName.equalsIgnoreCase("MerchantLogo")) {
			this.inMerchantLogo = true;
		} else if (localName.equals("FirstName")) {
			this.inFirstName = true;
		} else if (localName.equalsIgnoreCase("ErrorInfo")) {
			this.inErrorInfo = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)  throws SAXException {
		if (localName.equalsIgnoreCase("GetUserID"))
			this.inGetUserID = false;
		else if(localName.equalsIgnoreCase("UserID"))
			this.inUserID = false;
		else if (localName.equalsIgnoreCase("MerchantID"))
			this.inMerchantID = false;
		else if (localName.equalsIgnoreCase("MerchantName"))
			this.inMerchantName = false;
		else if (localName.equalsIgnoreCase("MerchantLogo"))
			this.inMerchantLogo = false;
		else if (localName.equals("FirstName"))
			this.inFirstName = false;
		else if (localName.equalsIgnoreCase("ErrorInfo"))
			this.inErrorInfo = false;
			
	
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// Same chunk as new String(ch, start, length).
		String s = new String(ch).substring(start, start + length);
		// Every field is built by appending chunks, because the parser may split text; nothing is
		// trimmed, so surrounding whitespace stays.
		if (this.inUserID)
		{
			if(this.user.UserID == null)
				this.user.UserID = s;
			else
				this.user.UserID += s;
		}
		else if (this.inMerchantID)
		{
			if(this.user.Merchant.MerchantId == null)
				this.user.Merchant.MerchantId = s;
			else
				this.user.Merchant.MerchantId += s;
		}
		else if (this.inMerchantName)
		{
			if(this.user.Merchant.MerchantName == null)
				this.user.Merchant.MerchantName = s;
			else
				this.user.Merchant.MerchantName += s;
		}
		else if (this.inMerchantLogo)
		{
			if(this.user.Merchant.logoUrl == null)
				this.user.Merchant.logoUrl = s;
			else
				this.user.Merchant.logoUrl += s;
		}
		else if (this.inFirstName)
		{
			if(this.user.FirstName == null)
				this.user.FirstName = s;
			else
				this.user.FirstName += s;
		}
		else if(this.inErrorInfo)
		{
			// Text of child elements inside ErrorInfo that the branches above don't handle is
			// appended here as well, because this flag stays set until ErrorInfo ends.
			if(this.user.ErrorInfo != null)
				this.user.ErrorInfo += s;
			else
				this.user.ErrorInfo = s;
		}
	}
}
