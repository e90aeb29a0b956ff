/*
 * Builds one Cart from a SAX stream of cart XML: its ID, line items with their images and
 * attributes, totals, and any error. startElement empties the shared text buffer, raises the flag
 * for the tag and creates the item, image, attribute or error object that the tag begins.
 * characters sends each chunk of text to the first branch of an else-if chain whose flags match.
 * endElement lowers flags and moves finished images, attributes and items into their parent lists.
 * The result is read through getParsedData once parsing is done.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.webservices.entities.Cart;
import com.calriria.lifepics.webservices.entities.CartItem;
import com.calriria.lifepics.webservices.entities.Image;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CartHandler extends DefaultHandler {
	// Used to build the collection of CartItems.
	private Cart cart = new Cart();
	/**
	 * Created at CartItemID rather than at CartItem, so each item's CartItemID must come before
	 * its other children; fields read before it are written to the previously created item.
	 */
	private CartItem cartItem = null;
	/**
	 * The current image and attribute; each is replaced at its own opening tag and appended to the
	 * current item's Pics or Attributes at its closing tag.
	 */
	private Image image = null;
	private ProductAttribute productAttribute = null;
	// The open element's text so far, for numbers that arrive in more than one chunk.
	private StringBuilder text = new StringBuilder();
	
	// Parser state.
	private boolean inCartID = false;
	
	/**
	 * Cart-level totals, read by characters only when no earlier branch of its chain matches.
	 */
	private boolean inTax = false;
	private boolean inDiscount = false;
	private boolean inMinimumOrderFee = false;
	private boolean inGrandTotal = false;
		
	private boolean inErrorInfo = false;
	private boolean inError = false;
	private boolean inCode = false;
	private boolean inMessage = false;
	
	// CartSummary parser state.
	private boolean inCartSummary = false;
	
	// CartDetail parser state.
	private boolean inCartDetail = false;
	private boolean inCartItem = false;
	private boolean inCartItemID = false;
	private boolean inProductID = false;
	private boolean inDescription = false;
	private boolean inQuantity = false;
	private boolean inPrice = false;
	private boolean inSubtotal = false;
	
	// CartDetail Images parser state.
	private boolean inImage = false;
	private boolean inImageID = false;
	private boolean inImageTitle = false;
	private boolean inPath = false;
	
	// CartDetail ProductAttribute parser state.
	private boolean inAttribute = false;
	private boolean inAttributeID = false;
	private boolean inGroupName = false;
	private boolean inValue = false;	
	private boolean inPriceOffset = false;	
	
	/**
	 * Returns the same Cart instance that parsing fills in place.
	 */
	public Cart getParsedData() {
		return cart;
	}
	
	@Override
	public void startElement(
			String	uri,
			String	localName,
			String	qName,
			Attributes	attributes
			) throws SAXException {

		// Reset at every start tag, so numbers are parsed only from text after the most recent
		// opening tag.
		text.setLength(0);
		// Names match case-insensitively; each name in the chain is distinct, so branch order does
		// not change which flag is raised.
		if (localName.equalsIgnoreCase("CartID")) {
			inCartID = true;
		}
		else if (localName.equalsIgnoreCase("CartSummary")) {
			inCartSummary = true;
		}
		else if (localName.equalsIgnoreCase("CartDetail")) {
			// A fresh list per CartDetail tag, so a second CartDetail discards the items gathered
			// by the first.
			cart.CartItems = new ArrayList<CartItem>();
			inCartDetail = true;
		}
		else if (localName.equalsIgnoreCase("CartItem")) {
			inCartItem = true;
		}
		else if (localName.equalsIgnoreCase("CartItemID")) {
			// Both lists start empty here so the closing Image and Attribute tags have somewhere
			// to append.
			cartItem = new CartItem();			
			cartItem.Attributes = new ArrayList<ProductAttribute>();
			cartItem.Pics = new ArrayList<Image>();			
			inCartItemID = true;
		}
		else if (localName.equalsIgnoreCase("ProductID")) {
			inProductID = true;
		}
		else if (localName.equalsIgnoreCase("Description")) {
			inDescription = true;
		}
		else if (localName.equalsIgnoreCase("Image")) {
			image = new Image();
			inImage = true;
		}
		else if (localName.equalsIgnoreCase("ImageID")) {
			inImageID = true;
		}
		else if (localName.equalsIgnoreCase("ImageTitle")) {
			inImageTitle = true;
		}
		else if (localName.equalsIgnoreCase("Path")) {
			inPath = true;
		}
		else if (localName.equalsIgnoreCase("Attribute")) {
			productAttribute = new ProductAttribute();			
			inAttribute = true;
		}
		else if(localName.equalsIgnoreCase("AttributeID")) {
			inAttributeID = true;
		}
		else if(localName.equalsIgnoreCase("GroupName")) {
			inGroupName = true;
		}
		else if(localName.equalsIgnoreCase("Value")) {
			inValue = true;
		}
		else if(localName.equalsIgnoreCase("PriceOffset")) {
			inPriceOffset = true;
		}
		else if (localName.equalsIgnoreCase("Quantity")) {
			inQuantity = true;
		}
		else if (localName.equalsIgnoreCase("Price")) {
			inPrice = true;
		}
		else if (localName.equalsIgnoreCase("Subtotal")) {
			inSubtotal = true;
		}
		else if (localName.equalsIgnoreCase("Tax")) {
			inTax = true;
		}
		else if (localName.equalsIgnoreCase("Discount")) {
			inDiscount = true;
		}
		else if (localName.equalsIgnoreCase("MinimumOrderFee")) {
			inMinimumOrderFee = true;
		}
		else if (localName.equalsIgnoreCase("GrandTotal")) {
			inGrandTotal = true;
		}
		else if (localName.equalsIgnoreCase("ErrorInfo")) {
			inErrorInfo = true;
		}
		else if (localName.equalsIgnoreCase("Error")) {
			inError = true;
			// The cart's Error exists only once an Error tag opens; Code, Message and error
			// Description text is then written into it.
			cart.Error = new com.calriria.lifepics.webservices.entities.Error();
		}
		else if (localName.equalsIgnoreCase("Code")) {
			inCode = true;
		}
		else if (localName.equalsIgnoreCase("Message")) {
			inMessage = true;
		}
	}
	
	/**
	 * Lowers the flag for the closing tag; closing CartItem, Image and Attribute tags also move
	 * the finished object into its parent list.
	 */
	@Override
	public void endElement(
			String  uri,
			String  localName,
			String  qName
			) throws SAXException {
		if (localName.equalsIgnoreCase("CartID")) {			
			inCartID = false;
		}
		else if (localName.equalsIgnoreCase("CartSummary")) {
			inCartSummary = false;
		}
		else if (localName.equalsIgnoreCase("CartDetail")) {
			inCartDetail = false;
		}
		else if (localName.equalsIgnoreCase("CartItem")) {
			// An item is kept only when its closing tag falls inside CartDetail; one closed
			// elsewhere is not added.
			if(inCartDetail == true) {
				cart.CartItems.add(cartItem);
			}
			
			inCartItem = false;
			
		}
		else if (localName.equalsIgnoreCase("CartItemID")) {
			inCartItemID = false;
		}
		else if (localName.equalsIgnoreCase("ProductID")) {
			inProductID = false;
		}
		else if (localName.equalsIgnoreCase("Image")) {
			inImage = false;
			// Appends to whichever item the last CartItemID tag created.
			cartItem.Pics.add(image);
		}
		else if (localName.equalsIgnoreCase("ImageID")) {
			inImageID = false;
		}
		else if (localName.equalsIgnoreCase("ImageTitle")) {
			inImageTitle = false;
		}
		else if (localName.equalsIgnoreCase("Path")) {
			inPath = false;
		}
		else if (localName.equalsIgnoreCase("AttributeID")) {
			inAttributeID = false;
		}
		else if(localName.equalsIgnoreCase("GroupName")) {
			inGroupName = false;
		}
		else if(localName.equalsIgnoreCase("Value")) {
			inValue = false;
		}
		else if(localName.equalsIgnoreCase("PriceOffset")) {
			inPriceOffset = false;
		}
		else if (localName.equalsIgnoreCase("Attribute")) {
			inAttribute = false;
			cartItem.Attributes.add(productAttribute);
		}
		else if (localName.equalsIgnoreCase("Description")) {
			inDescription = false;
		}
		else if (localName.equalsIgnoreCase("Quantity")) {
			inQuantity = false;
		}
		else if (localName.equalsIgnoreCase("Price")) {
			inPrice = false;
		}
		else if (localName.equalsIgnoreCase("Subtotal")) {
			inSubtotal = false;
		}
		else if (localName.equalsIgnoreCase("Tax")) {
			inTax = false;
		}
		else if (localName.equalsIgnoreCase("Discount")) {
			inDiscount = false;
		}
		else if (localName.equalsIgnoreCase("MinimumOrderFee")) {
			inMinimumOrderFee = false;
		}
		else if (localName.equalsIgnoreCase("GrandTotal")) {
			inGrandTotal = false;
		}
		else if (localName.equalsIgnoreCase("ErrorInfo")) {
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
	public void characters(char ch[], int start, int length) throws SAXException {
		
		// String fields append each raw chunk, while number fields reparse the trimmed buffer on
		// every chunk.
		String chars = new String(ch, start, length);
		// Numbers are parsed from all of the element's text so far.
		String value = text.append(chars).toString().trim();
		
		// Flags are tested as an else-if chain, so when two are raised at once only the first
		// listed branch takes the text; CartID comes before every other field.
		if(inCartID) {           
            if(cart.Id == null)
            	cart.Id = chars;
            else
            	cart.Id += chars;
        }
		// If inside a CartItem's CartItemID.
        else if(inCartDetail && inCartItemID) {   		
        	// Text that fails to parse as an integer leaves the earlier value unchanged.
        	try    	 
        	{    		
        		// Example: an ID split as "3" then "7" stores 3, then 37 once the buffer reads
        		// "37".
        		cartItem.ID = Integer.parseInt(value);    		
        	}
        	catch(Exception e ) { }
        }
        // If inside a CartItem's ProductID.
        else if(inCartDetail && inProductID) {   		
        	try    	 
        	{    		
        		cartItem.ProductID = Integer.parseInt(value);    		
        	}
        	catch(Exception e ) { }
        }
        // If inside a Description (of an Error or of a CartItem).
        else if(inDescription) {
        	// Description text goes to the Error while an Error tag is open; otherwise to the
        	// current item when inside CartDetail and a CartItem; otherwise it is not stored.
        	if(inError) {
        		if(cart.Error.mDescription == null)
        			cart.Error.mDescription = chars;    		
        		else
        			cart.Error.mDescription += chars;
        	}        	
        	// If inside a CartItem's Description.
        	else if(inCartDetail && inCartItem) {
        		if(cartItem.Description == null)
        			cartItem.Description = chars;    		
        		else
        			cartItem.Description += chars;
        	}        	
        }
        // If inside a CartItem's Image's ImageID.
        else if(inCartDetail && inImageID) {
        	if(image.ImageID == null)
            	image.ImageID = chars;    		
            else
            	image.ImageID += chars;
        }
        // If inside a CartItem's Image's ImageTitle.
        else if(inCartDetail && inImageTitle) {
        	if(image.ImageTitle == null) 
            	image.ImageTitle = chars;    		
            else
            	image.ImageTitle += chars;
        }
        // If inside a CartItem's Image's Path.
        else if(inCartDetail && inPath) {
        	if(image.Path == null)
            	image.Path = chars;    		
            else
            	image.Path += chars;
        }
        // If inside a CartItem's Attribute's AttributeID.
        else if(inCartDetail && inAttributeID) {   		
        	try    	 
        	{    		
        		productAttribute.setmId(Integer.parseInt(value));
        	}
        	catch(Exception e ) { }
        }
        // If inside a CartItem's Attribute's GroupName.
        else if(inCartDetail && inGroupName) {
        	if(productAttribute.getmGroupName() == null)
        		productAttribute.setmGroupName(chars);    		
        	else
        		productAttribute.setmGroupName(productAttribute.getmGroupName() + chars);
        }  
        // If inside a CartItem's Attribute's Value.
        else if(inValue) {
        	// Appends to the current attribute's value whenever a Value tag is open, whether or
        	// not CartDetail is open.
        	if(productAttribute.getmValue() == null)
        		productAttribute.setmValue(chars);    		
        	else
        		productAttribute.setmValue(productAttribute.getmValue() + chars);
        }
        // If inside a CartItem's Attribute's PriceOffset.
        else if(inCartDetail && inPriceOffset) {
        	// Decimal fields fall back to 0 when the text fails to parse, for example "1,50".
        	try {
        		// Example: an offset split as "1" then ".25" stores 1, then 1.25 once the buffer
        		// reads "1.25".
        		productAttribute.setmPriceOffset(new BigDecimal(value));    		
        	}
        	catch(Exception e) {
        		productAttribute.setmPriceOffset(new BigDecimal(0));    		
        	}
        }
        // If inside a CartItem's Quantity.
        else if(inQuantity) {
        	// Only set if we're NOT in a CartSummary and only if we're inside a CartItem.
        	if(!inCartSummary && inCartDetail && inCartItem) {
        		// Quantity is stored only inside an item within CartDetail and outside
        		// CartSummary, so quantities given in the summary are not stored.
        		try {
        			cartItem.Quantity = Integer.parseInt(value);
        		}
        		catch(Exception e) { }
        	}
        }
        // If inside a CartItem's Price.
        else if(inCartDetail && inPrice) {
            	try {           		
            		cartItem.Price = new BigDecimal(value);            		
            	}
            	catch(Exception e) {
            		// A failed decimal parse replaces any earlier value with 0, whereas the
            		// integer fields keep theirs.
            		cartItem.Price = new BigDecimal(0);
            	}
        }
        // If inside a Subtotal (of a CartItem or of the cart).
        else if(inSubtotal) {
        	// Only set if we're NOT in a CartSummary.
        	if(!inCartSummary) {
        		// Outside CartSummary, a Subtotal inside an item belongs to that item and any
        		// other Subtotal to the cart; Tax, Discount, MinimumOrderFee and GrandTotal are
        		// read wherever they appear.
        		if(inCartDetail && inCartItem) {
        			try {
        				cartItem.SubTotal = new BigDecimal(value);
        			}
        			catch(Exception e) {
            			cartItem.SubTotal = new BigDecimal(0);
            		}
            	}
        		else {
        			try{
        				cart.SubTotal = new BigDecimal(value);
        			}
        			catch(Exception e) {
        				cart.SubTotal = new BigDecimal(0);
        			}
        		}        			
        	}        		
        }
        // If inside the cart's Tax.
        else if(inTax) {
        	try {
        		cart.Tax = new BigDecimal(value);    		
        	}
        	catch(Exception e) {
        		cart.Tax = new BigDecimal(0);    		
        	}
        }
        // If inside the cart's Discount.
        else if(inDiscount) {
        	try {
        		cart.Discount = new BigDecimal(value);    		
        	}
        	catch(Exception e) {
        		cart.Discount = new BigDecimal(0);    		
        	}
        }
        else if(inMinimumOrderFee) {
        	try {
        		cart.MinimumOrderFee = new BigDecimal(value);
        	}
        	catch(Exception e){
        		cart.MinimumOrderFee = new BigDecimal(0);
        	}
        }
        // If inside the cart's GrandTotal.
        else if(inGrandTotal) {  
        	// GrandTotal text fills the cart's Total field.
        	try {
        		cart.Total = new BigDecimal(value);
        	}
        	catch(Exception e){
        		cart.Total = new BigDecimal(0);
        	}
        }
        // If inside an ErrorInfo's Error's Code.
        else if(inCode) {
        	// Written into the Error created at the last Error tag; text that is not an integer
        	// leaves the earlier code.
        	try {
        		cart.Error.mCode = Integer.parseInt(value);
        	}
        	catch(Exception e) {}
        }
        // If inside an ErrorInfo's Error's Message.
        else if(inMessage) {
        	// Message chunks are appended to the Error's message as they arrive.
        	if(cart.Error.mMessage == null)
        		cart.Error.mMessage = chars;
        	else
        		cart.Error.mMessage += chars;
        }
	}
}
