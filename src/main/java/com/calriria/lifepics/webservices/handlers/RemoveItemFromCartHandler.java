/*
 * SAX handler that builds a CartBE from a RemoveItemFromCart response. startElement creates the
 * cart, resets the text buffer and raises a flag for the element just opened; characters stores
 * the flagged element's text into the cart or its ErrorBE; endElement lowers the flag. Fields are
 * written through cart and cart.Error, so the RemoveItemFromCart element must open before any
 * amount, and Error before Code or Message. Read the result with getParsedData once parsing ends.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.webservices.entities.CartBE;
import com.calriria.lifepics.webservices.entities.ErrorBE;

import java.math.BigDecimal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RemoveItemFromCartHandler extends DefaultHandler {

	// XML node keys
	private boolean inRemoveItemFromCart	= false;
	
	/**
	 * When several amount flags are raised at once, the else-if order in characters picks Subtotal
	 * first, then Tax, Discount, MinimumOrderFee and GrandTotal.
	 */
	private boolean	inSubtotal				= false;
	private boolean	inTax					= false;
	private boolean	inDiscount				= false;
	private boolean	inMinimumOrderFee		= false;
	private boolean	inGrandTotal			= false;

	private boolean	inErrorInfo				= false;
	private boolean	inError					= false;
	private boolean	inCode					= false;
	private boolean	inMessage				= false;
	
	private CartBE cart;
	// The open element's text so far, for amounts that arrive in more than one chunk.
	private StringBuilder text = new StringBuilder();
	
	/**
	 * Null until a RemoveItemFromCart element opens; a second such element replaces the earlier
	 * cart.
	 */
	public CartBE getParsedData() {
		return this.cart;
	}//.getParsedData()

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here leaves text holding only the current element's text, so one amount's
		// digits never run into the next.
		text.setLength(0);

		if (localName.equalsIgnoreCase("RemoveItemFromCart"))
		{
			this.cart = new CartBE();

			inRemoveItemFromCart = true;
		}//if
		else if (localName.equalsIgnoreCase("Subtotal"))
			inSubtotal= true;
		else if (localName.equalsIgnoreCase("Tax"))
			inTax = true;
		else if (localName.equalsIgnoreCase("Discount"))
			inDiscount= true;
		else if (localName.equalsIgnoreCase("MinimumOrderFee"))
			inMinimumOrderFee = true;
		else if (localName.equalsIgnoreCase("GrandTotal"))
			inGrandTotal = true;
		else if (localName.equalsIgnoreCase("ErrorInfo"))
			inErrorInfo = true;
		else if (localName.equalsIgnoreCase("Error"))
		{
			inError = true;
			// A new ErrorBE is created for each Error element, with Code 0 until a Code is read.
			this.cart.Error = new ErrorBE();
		}//else if
		else if (localName.equalsIgnoreCase("Code"))
			inCode = true;
		else if (localName.equalsIgnoreCase("Message"))
			inMessage = true;

	}//.startElement()

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);

		// Closing tags only lower flags; values were already stored as their text arrived.
		if (localName.equalsIgnoreCase("RemoveItemFromCart"))
			inRemoveItemFromCart = false;
		else if (localName.equalsIgnoreCase("Subtotal"))
			inSubtotal = false;
		else if (localName.equalsIgnoreCase("Tax"))
			inTax = false;
		else if (localName.equalsIgnoreCase("Discount"))
			inDiscount = false;
		else if (localName.equalsIgnoreCase("MinimumOrderFee"))
			inMinimumOrderFee = false;
		else if (localName.equalsIgnoreCase("GrandTotal"))
			inGrandTotal = false;
		else if (localName.equalsIgnoreCase("ErrorInfo"))
			inErrorInfo = false;
		else if (localName.equalsIgnoreCase("Error"))
			inError = false;
		else if (localName.equalsIgnoreCase("Code"))
			inCode = false;
		else if (localName.equalsIgnoreCase("Message"))
			inMessage = false;
	}//.endElement()

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// The parser may split one text across several calls. Amounts are parsed from all of the
		// element's text so far, while Message appends.
		String string = new String(ch, start, length);
		// For example, Subtotal text split as "12." and "50" parses 12 on the first call, then
		// "12.50" on the second, which overwrites it.
		String value = text.append(string).toString().trim();

		if (this.inSubtotal)
		{
			try
			{
				this.cart.SubTotal = new BigDecimal(value);
			}//try
			catch (Exception ex)
			{
				// Unparseable text, including empty, stores zero instead of failing the parse.
				this.cart.SubTotal = new BigDecimal(0);
			}//catch
		}//if
		else if (this.inTax)
		{
			try
			{
				this.cart.Tax = new BigDecimal(value);
			}//try
			catch (Exception ex)
			{
				this.cart.Tax = new BigDecimal(0);
			}//catch
		}//if
		else if (this.inDiscount)
		{
			try
			{
				this.cart.Discount = new BigDecimal(value);
			}//try
			catch (Exception ex)
			{
				this.cart.Discount = new BigDecimal(0);
			}//catch
		}//if
		else if (this.inMinimumOrderFee)
		{
			try
			{
				this.cart.MinimumOrderFee = new BigDecimal(value);
			}//try
			catch (Exception ex)
			{
				this.cart.MinimumOrderFee = new BigDecimal(0);
			}//catch
		}//if
		else if (this.inGrandTotal)
		{
			try
			{
				this.cart.Total = new BigDecimal(value);
			}//try
			catch (Exception ex)
			{
				this.cart.Total = new BigDecimal(0);
			}//catch
		}//if
		else if (this.inCode)
		{
			try
			{
				// Chunks "1" then "23" store 1, then 123; non-numeric text leaves the previous
				// Code.
				this.cart.Error.Code = Integer.parseInt(value);
			}
			catch (Exception ex)
			{
			}
		}//else if
		else if (this.inMessage)
		{
			// Uses the raw chunk rather than the buffer, so each piece is added once and
			// surrounding whitespace is kept.
			if (this.cart.Error.Message == null)
				this.cart.Error.Message = string;
			else
				this.cart.Error.Message += string;
		}//else if



	}//.characters()
	
}//class RemoveItemFromCartHandler
