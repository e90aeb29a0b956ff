/*
 * Reads a store-list XML response through SAX into a list of Store objects plus an optional Error.
 * Start tags clear the shared text buffer and raise one flag per element; Store and ErrorInfo also
 * create a new current Store, and Error creates a new Error. characters writes each chunk into the
 * field of the first raised flag, and endElement lowers flags and appends the current store at
 * each Store end tag. Call getParsedData after parsing; it returns only the store list.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.webservices.entities.Error;
import com.calriria.lifepics.webservices.entities.GetStores;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoreHandler extends DefaultHandler {

    public static boolean GLOBAL_RESTRICT_TO_PAY_AT_DEALER = false;

	/**
	 * Holder filled by getParsedData.
	 */
	private GetStores getStores;
	private ArrayList<Store> stores;
	/**
	 * Store being filled; appended to stores at each Store end tag.
	 */
	private Store store;
	/**
	 * Null until an Error element starts; Code and Message write into it.
	 */
	private Error error;
	// The open element's text so far, for numbers that arrive in more than one chunk.
	private StringBuilder text;
	
	/**
	 * Each flag is true between its element's start and end tags.
	 */
	private boolean inStore;
	private boolean inMerchantLogo;
	private boolean inMerchantID;
	private boolean inLocationID;
	private boolean inMerchantName;
	private boolean inStoreName;
	private boolean inAddress1;
	private boolean inAddress2;
	private boolean inCity;
	private boolean inState;
	private boolean inPostalCode;
	private boolean inPhone;
	private boolean inDistance;
	private boolean inLatitude;
	private boolean inLongitude;
    private boolean inPayAtDealerMaxAmount;
    private boolean inMinimumOrderAmount;
	private boolean inSingleFinishOnly;
	private boolean inErrorInfo;
	private boolean inError;
	private boolean inCode;
	private boolean inMessage;

	public StoreHandler() {
		this.getStores = new GetStores();
		this.stores = new ArrayList<Store>();
		// Gives characters a store to write into even before the first Store element.
		this.store = new Store();
		this.error = null;
		this.text = new StringBuilder();
		
		this.inStore = false;
		this.inMerchantLogo = false;
		this.inMerchantID = false;
		this.inLocationID = false;
		this.inMerchantName = false;
		this.inStoreName = false;
		this.inAddress1 = false;
		this.inAddress2 = false;
		this.inCity = false;
		this.inState = false;
		this.inPostalCode = false;
		this.inPhone = false;
		this.inDistance = false;
		this.inLatitude = false;
		this.inLongitude = false;
        this.inPayAtDealerMaxAmount = false;
        this.inMinimumOrderAmount = false;
        this.inSingleFinishOnly = false;
		this.inErrorInfo = false;
		this.inError = false;
		this.inCode = false;
		this.inMessage = false;
	}

	/**
	 * Copies the error, if any, and the list onto getStores, but returns only the list, so a
	 * caller of this method sees no error. The returned list is the handler's own list object.
	 */
	public List<Store> getParsedData() {
		if(error != null) this.getStores.Error = error;
		if(stores != null) this.getStores.Stores = stores;
		return this.getStores.Stores;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Keeps the buffer limited to text since the latest start tag, so numbers are not mixed
		// with earlier elements.
		this.text.setLength(0);
		// Store is matched case-sensitively, unlike the other element names.
		if (localName.equals("Store")) {
			this.store = new Store();
			this.inStore = true;
		} else if (localName.equalsIgnoreCase("MerchantLogo")) {
			this.inMerchantLogo = true;
		} else if (localName.equalsIgnoreCase("MerchantID")) {
			this.inMerchantID = true;
		} else if (localName.equalsIgnoreCase("LocationID")) {
			this.inLocationID = true;
		} else if (localName.equalsIgnoreCase("MerchantName")) {
			this.inMerchantName = true;
		} else if (localName.equalsIgnoreCase("StoreName")) {
			this.inStoreName = true;
		} else if (localName.equalsIgnoreCase("Address1")) {
			this.inAddress1 = true;
		} else if (localName.equalsIgnoreCase("Address2")) {
			this.inAddress2 = true;
		} else if (localName.equalsIgnoreCase("City")) {
			this.inCity = true;
		} else if (localName.equalsIgnoreCase("State")) {
			this.inState = true;
		} else if (localName.equalsIgnoreCase("PostalCode")) {
			this.inPostalCode = true;
		} else if (localName.equalsIgnoreCase("Phone")) {
			this.inPhone = true;
		} else if (localName.equalsIgnoreCase("Distance")) {
			this.inDistance = true;
		} else if (localName.equalsIgnoreCase("Latitude")) {
			this.inLatitude = true;
		} else if (localName.equalsIgnoreCase("Longitude")) {
			this.inLongitude = true;
		} else if (localName.equalsIgnoreCase("PayAtDealerMaxAmount")) {
			this.inPayAtDealerMaxAmount = true;
		} else if (localName.equalsIgnoreCase("MinimumOrderAmount")) {
		    this.inMinimumOrderAmount = true;
        } else if (localName.equalsIgnoreCase("SingleFinishOnly")) {
			this.inSingleFinishOnly = true;
		} else if (localName.equalsIgnoreCase("ErrorInfo")) {
			// A new Store here drops the previous object; that object is already in the list only
			// if its Store end tag was seen.
			this.store = new Store();
			this.inErrorInfo = true;
		} else if (localName.equalsIgnoreCase("Error")) {
			// A later Error element replaces this one.
			this.error = new Error();
			this.inError = true;
		} else if (localName.equalsIgnoreCase("Code")) {
			this.inCode = true;
		} else if (localName.equalsIgnoreCase("Message")) {
			this.inMessage = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("Store")) {
			this.inStore = false;
			// Adds the same object that startElement created for this Store.
			this.stores.add(this.store);
		} else if (localName.equalsIgnoreCase("MerchantLogo")) {
			this.inMerchantLogo = false;
		} else if (localName.equalsIgnoreCase("MerchantID")) {
			this.inMerchantID = false;
		} else if (localName.equalsIgnoreCase("LocationID")) {
			this.inLocationID = false;
		} else if (localName.equalsIgnoreCase("MerchantName")) {
			this.inMerchantName = false;
		} else if (localName.equalsIgnoreCase("StoreName")) {
			this.inStoreName = false;
		} else if (localName.equalsIgnoreCase("Address1")) {
			this.inAddress1 = false;
		} else if (localName.equalsIgnoreCase("Address2")) {
			this.inAddress2 = false;
		} else if (localName.equalsIgnoreCase("City")) {
			this.inCity = false;
		} else if (localName.equalsIgnoreCase("State")) {
			this.inState = false;
		} else if (localName.equalsIgnoreCase("PostalCode")) {
			this.inPostalCode = false;
		} else if (localName.equalsIgnoreCase("Phone")) {
			this.inPhone = false;
		} else if (localName.equalsIgnoreCase("Distance")) {
			this.inDistance = false;
		} else if (localName.equalsIgnoreCase("Latitude")) {
			this.inLatitude = false;
		} else if (localName.equalsIgnoreCase("Longitude")) {
			this.inLongitude = false;
		} else if (localName.equalsIgnoreCase("PayAtDealerMaxAmount")) {
            this.inPayAtDealerMaxAmount = false;
        } else if (localName.equalsIgnoreCase("MinimumOrderAmount")) {
        	this.inMinimumOrderAmount = false;
        } else if (localName.equalsIgnoreCase("SingleFinishOnly")) {
			this.inSingleFinishOnly = false;
		} else if (localName.equalsIgnoreCase("ErrorInfo")) {
			this.inErrorInfo = false;
		} else if (localName.equalsIgnoreCase("Error")) {
			this.inError = false;
		} else if (localName.equalsIgnoreCase("Code")) {
			this.inCode = false;
		} else if (localName.equalsIgnoreCase("Message")) {
			this.inMessage = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The chunk this callback received; the parser may split an element's text across several
		// calls.
		String s = new String(ch, start, length);
		// Numbers are parsed from all of the element's text so far.
		String value = this.text.append(s).toString().trim();
		// Text fields are appended from raw chunks and are not trimmed; numbers and coordinates
		// use the trimmed buffer.
		if (this.inMerchantLogo) {
			if (this.store.getGenericMerchantLogoUrl() == null) this.store.setGenericMerchantLogoUrl(s);
			else this.store.setGenericMerchantLogoUrl(this.store.getGenericMerchantLogoUrl() + s);
		} else if (this.inMerchantID) {
			try {
				// Re-parsed at each chunk from all text so far. Chunks "10" and "7" give 10, then
				// 107.
				this.store.setMerchantId(Integer.parseInt(value));
			} catch (Exception e) {
				// Unparseable text gives 0.
				this.store.setMerchantId(0);
			}
		} else if (this.inLocationID) {
			try {
				this.store.setLocationId(Integer.parseInt(value));
			} catch (Exception e) {
				this.store.setLocationId(0);
			}
		} else if (this.inMerchantName) {
			if (this.store.getMerchantName() == null) this.store.setMerchantName(s);
			else this.store.setMerchantName(this.store.getMerchantName() + s);
		} else if (this.inStoreName) {
			if (this.store.getStoreName() == null) this.store.setStoreName(s);
			else this.store.setStoreName(this.store.getStoreName() + s);
		} else if (this.inAddress1) {
			if (this.store.getAddress1() == null) this.store.setAddress1(s);
			else this.store.setAddress1(this.store.getAddress1() + s);
		} else if (this.inAddress2) {
			if (this.store.getAddress2() == null) this.store.setAddress2(s);
			else this.store.setAddress2(this.store.getAddress2() + s);
		} else if (this.inCity) {
			if (this.store.getCity() == null) this.store.setCity(s);
			else this.store.setCity(this.store.getCity() + s);
		} else if (this.inState) {
			if (this.store.getState() == null) this.store.setState(s);
			else this.store.setState(this.store.getState() + s);
		} else if (this.inPostalCode) {
			if (this.store.getPostalCode() == null) this.store.setPostalCode(s);
			else this.store.setPostalCode(this.store.getPostalCode() + s);
		} else if (this.inPhone) {
			if (this.store.getPhoneNumber() == null) this.store.setPhoneNumber(s);
			else this.store.setPhoneNumber(this.store.getPhoneNumber() + s);
		} else if (this.inDistance) {
			// Distance is kept as text, not parsed.
			if (this.store.getDistanceFromUserLocation() == null) this.store.setDistanceFromUserLocation(s);
			else this.store.setDistanceFromUserLocation(this.store.getDistanceFromUserLocation() + s);
		} else if (this.inLatitude) {
			try {
				// The trimmed text so far is stored as a string; "0" is used only if the setter
				// throws.
				this.store.setLatitude(value);
			} catch (Exception e) {
				this.store.setLatitude("0");
			}
		} else if (this.inLongitude) {
			try {
				this.store.setLongitude(value);
			} catch (Exception e) {
				this.store.setLongitude("0");
			}
		} else if (this.inPayAtDealerMaxAmount) {
			// Value is ignored
		} else if (this.inMinimumOrderAmount) {
            // Value is ignored
        } else if (this.inSingleFinishOnly) {
            // Value is ignored
        } else if (this.inCode) {
			try {
				// Unlike the other numbers, a failed parse here resets the code to 0.
				this.error.mCode = Integer.parseInt(value);
			} catch (Exception e) {
				this.error.mCode = 0;
			}
		} else if (this.inMessage) {
			// Appended from raw chunks, untrimmed.
			if (this.error.mMessage == null) this.error.mMessage = s;
			else this.error.mMessage += s;
		}
	}

}
