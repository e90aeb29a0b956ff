package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.webservices.entities.Order;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a submit-order response into an Order holding the merchant order ID and any error.
 */
public class OrderHandler extends DefaultHandler{


	private Order order;
	 
	private boolean inSubmitOrder = false;
	private boolean inMerchantOrderID = false;
	
	private boolean inErrorInfo = false;
	private boolean inError = false;
	private boolean inCode = false;
	private boolean inDescription = false;
	private boolean inMessage = false;
	
	// The open element's text so far, for a code that arrives in more than one chunk.
	private StringBuilder text = new StringBuilder();
	
	
	/**
	 * Returns null unless a SubmitOrder element was seen.
	 */
	public Order getParsedData() {
		return this.order;
	}
	 
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
		text.setLength(0);
		if (localName.equalsIgnoreCase("SubmitOrder")) {
			// The Order exists only from SubmitOrder on, so MerchantOrderID and Error must come
			// after it.
			order = new Order();
			inSubmitOrder = true;
		}
		else if (localName.equalsIgnoreCase("MerchantOrderID")) {
			inMerchantOrderID = true;
		}
		else if(localName.equalsIgnoreCase("ErrorInfo")) {
			inErrorInfo = true;
		}
		else if (localName.equalsIgnoreCase("Error")) {
			order.Error = new com.calriria.lifepics.webservices.entities.Error();
			inError = true;
		}
		else if (localName.equalsIgnoreCase("Code")) {
			inCode = true;
		}
		else if (localName.equalsIgnoreCase("Message")) {
			inMessage = true;
		}
				
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (localName.equalsIgnoreCase("SubmitOrder")) {
			inSubmitOrder = false;
		}
		else if (localName.equalsIgnoreCase("MerchantOrderID")) {
			inMerchantOrderID = false;
		}
		else if(localName.equalsIgnoreCase("ErrorInfo")) {
			inErrorInfo = false;
		}
		else if (localName.equalsIgnoreCase("Error")) {
			inError = false;
		}
		else if (localName.equalsIgnoreCase("Code")) {
			inCode = false;
		}
		else if (localName.equalsIgnoreCase("Message")) {
			inMessage = false;
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length) {
		// Copies the whole buffer before slicing. The result equals new String(ch, start, length).
		String chars = new String(ch).substring(start, start + length);
		String value = text.append(chars).toString().trim();
		
		// If inside a SubmitOrder's MerchantOrderID.
        if(inMerchantOrderID) {        	
        	if(order.OrderID == null)
        		order.OrderID = chars;    		
        	else
        		order.OrderID += chars;
        }
        // If inside a SubmitOrder error code.
        else if(inCode) {
        	// Parsed from all of the element's text so far. Text that is not an integer leaves the
        	// previous code in place.
        	try {
        		order.Error.mCode = Integer.parseInt(value);
        	}
        	catch(Exception ex) {}
        }
        // If inside a SubmitOrder error message.
        else if(inMessage) {
        	
        	// The message may arrive in several callbacks, so append to any existing value.
        	if(order.Error.mMessage != null)
        		order.Error.mMessage += chars;
        	else
        		order.Error.mMessage = chars;
        }        
    }
}
