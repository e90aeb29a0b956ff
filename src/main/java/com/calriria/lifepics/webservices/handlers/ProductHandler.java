/*
 * Turns a product-list XML response, fed through a SAX parser, into Product objects with their
 * attributes and an optional Error. startElement clears the shared text buffer and sets the flag
 * for the element being entered. It also creates a new Product, ProductAttribute or Error when one
 * of those elements opens. characters routes each text chunk to the field named by the first set
 * flag in its if/else chain, and endElement clears the flag and files finished products and
 * attributes. getParsedData is read after parsing and puts the collected list and error into the
 * GetProducts result.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.model.purchases.Product;
import com.calriria.lifepics.webservices.entities.Error;
import com.calriria.lifepics.webservices.entities.GetProducts;
import com.calriria.lifepics.webservices.entities.ProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductHandler extends DefaultHandler {

	/**
	 * Result holder; its Products and Error are only assigned in getParsedData.
	 */
	GetProducts getProducts;
	/**
	 * Stays null unless an Error element is seen.
	 */
	Error error;
	ArrayList<Product> products;
	/**
	 * Product being filled; replaced at each Product start tag and appended to products at its end
	 * tag.
	 */
	Product product;
	/**
	 * Attribute being filled between Attribute tags; also reused for the "None" placeholder made
	 * at the end of Attributes.
	 */
	ProductAttribute productAttribute;
	// The open element's text so far, for values that arrive in more than one chunk.
	StringBuilder text;
	
	/**
	 * Each flag is true from its element's start tag to its end tag; local names are matched
	 * ignoring case.
	 */
	boolean inGetProducts ;
	boolean inProduct;
	boolean inProductID;
	boolean inDescription;
	boolean inBasePrice;
	boolean inWidth;
	boolean inLength;
	boolean inWidthResolution;
	boolean inLengthResolution;
	boolean inCategoryID;
	boolean inCategoryName;
	boolean inAttributes;
	boolean inAttribute;
	boolean inAttributeID;
	boolean inGroupName;
	boolean inDisplayName;
	boolean inValue;
	boolean inIsDefault;
	boolean inPriceOffset;
	private boolean inErrorInfo;
	private boolean inError;
	private boolean inCode;
	private boolean inMessage;
	private boolean inPreviewImage;
	private boolean inPreviewText;

	public ProductHandler(){
		getProducts = new GetProducts();
		error = null;
		products = new ArrayList<Product>();
		text = new StringBuilder();
		inGetProducts  = false;
		inProduct = false;
		inProductID = false;
		inDescription = false;
		inBasePrice = false;
		inWidth = false;
		inLength = false;
		inWidthResolution = false;
		inLengthResolution = false;
		inCategoryID = false;
		inCategoryName = false;
		inAttributes = false;
		inAttribute = false;
		inAttributeID = false;
		inGroupName = false;
		inDisplayName = false;
		inValue = false;
		inIsDefault = false;
		inPriceOffset = false;
		inErrorInfo = false;
		inError = false;
		inCode = false;
		inMessage = false;
		inPreviewImage = false;
		inPreviewText = false;
	}
	
	/**
	 * Attaches the products list and error to getProducts and returns it. The list is the same
	 * object the handler filled, not a copy. If anything throws, a fresh GetProducts carrying an
	 * Error with code 1 and the exception message is returned instead.
	 */
	public GetProducts getParsedData(){
		try{
		getProducts.Products = products;
		getProducts.Error = error;
		return this.getProducts;
		}
		catch(Exception ex){
			GetProducts gp = new GetProducts();
			Error er = new Error();
			er.mCode=1;
			er.mMessage=ex.getMessage();
			gp.Error = er;
			return gp;
		}
	}
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Clearing here makes the buffer hold only text that arrived since the latest start tag.
		text.setLength(0);
		if(localName.equalsIgnoreCase("GetProducts")) 
			inGetProducts=true;
		else if(localName.equalsIgnoreCase("Product")){
			inProduct=true;
			// Starts with an empty attribute list so the Attribute and Attributes end handlers can
			// add to it.
			product = new Product();
			product.setAttributes(new ArrayList<ProductAttribute>());
		}
		else if(localName.equalsIgnoreCase("ProductID"))
			inProductID=true;
		else if(localName.equalsIgnoreCase("Description"))
			inDescription=true;
		else if(localName.equalsIgnoreCase("BasePrice"))
			inBasePrice=true;
		else if(localName.equalsIgnoreCase("Width"))
			inWidth=true;
		else if(localName.equalsIgnoreCase("Length"))
			inLength=true;
		else if(localName.equalsIgnoreCase("WidthResolution"))
			inWidthResolution=true;
		else if(localName.equalsIgnoreCase("LengthResolution"))
			inLengthResolution=true;
		else if(localName.equalsIgnoreCase("CategoryID"))
			inCategoryID=true;
		else if(localName.equalsIgnoreCase("CategoryName"))
			inCategoryName=true;
		else if(localName.equalsIgnoreCase("Attributes"))
			inAttributes=true;
		else if(localName.equalsIgnoreCase("Attribute"))
		{
			// A fresh attribute per Attribute element; it only reaches the product if its group
			// passes the check at the end tag.
			productAttribute = new ProductAttribute();
			inAttribute=true;
		}
		else if(localName.equalsIgnoreCase("AttributeID"))
			inAttributeID=true;
		else if(localName.equalsIgnoreCase("GroupName"))
			inGroupName=true;
		else if(localName.equalsIgnoreCase("DisplayName"))
			inDisplayName=true;
		else if(localName.equalsIgnoreCase("Value"))
			inValue=true;
		else if(localName.equalsIgnoreCase("IsDefault"))
			inIsDefault=true;
		else if(localName.equalsIgnoreCase("PriceOffset"))
			inPriceOffset=true;
		else if(localName.equalsIgnoreCase("ErrorInfo"))
			inErrorInfo=true;
		else if(localName.equalsIgnoreCase("Error")){
			inError=true;
			// Code and Message text is written into this object, which replaces any earlier Error.
			error = new Error();
		}
		else if(localName.equalsIgnoreCase("Code"))
			inCode=true;
		else if(localName.equalsIgnoreCase("Message"))
			inMessage=true;
		else if(localName.equalsIgnoreCase("PreviewImage"))
			inPreviewImage=true;
		else if(localName.equalsIgnoreCase("PreviewText"))
			inPreviewText=true;
	}
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException  {
		if(localName.equalsIgnoreCase("GetProducts")) 
			inGetProducts=false;
		else if(localName.equalsIgnoreCase("Product")){
			inProduct=false;
			// One entry per Product end tag, with whatever fields its children set.
			products.add(product);
		}
		else if(localName.equalsIgnoreCase("ProductID"))
			inProductID=false;
		else if(localName.equalsIgnoreCase("Description"))
			inDescription=false;
		else if(localName.equalsIgnoreCase("BasePrice"))
			inBasePrice=false;
		else if(localName.equalsIgnoreCase("Width"))
			inWidth=false;
		else if(localName.equalsIgnoreCase("Length"))
			inLength=false;
		else if(localName.equalsIgnoreCase("WidthResolution"))
			inWidthResolution=false;
		else if(localName.equalsIgnoreCase("LengthResolution"))
			inLengthResolution=false;
		else if(localName.equalsIgnoreCase("CategoryID"))
			inCategoryID=false;
		else if(localName.equalsIgnoreCase("CategoryName"))
			inCategoryName=false;
		else if(localName.equalsIgnoreCase("Attributes")){
			inAttributes=false;
			// If no Finish or Surface attribute was kept, a placeholder with value "None" and id 0
			// is added. For example, a product whose only attribute has group "Size" ends up with
			// just that placeholder.
			if(product.getAttributes().size() == 0){
				productAttribute = new ProductAttribute();
				productAttribute.setmValue("None");
				productAttribute.setmId(0);
				product.getAttributes().add(productAttribute);
			}
		}
		else if(localName.equalsIgnoreCase("Attribute"))
		{
			inAttribute=false;
			
			// Only finish/surface attributes are kept on the product
			if(productAttribute.getmGroupName().equalsIgnoreCase("Finish") || productAttribute.getmGroupName().equalsIgnoreCase("Surface"))
				product.getAttributes().add(productAttribute);
		}
		else if(localName.equalsIgnoreCase("AttributeID"))
			inAttributeID=false;
		else if(localName.equalsIgnoreCase("GroupName"))
			inGroupName=false;
		else if(localName.equalsIgnoreCase("DisplayName"))
			inDisplayName=false;
		else if(localName.equalsIgnoreCase("Value"))
			inValue=false;
		else if(localName.equalsIgnoreCase("IsDefault"))
			inIsDefault=false;
		else if(localName.equalsIgnoreCase("PriceOffset"))
			inPriceOffset=false;
		else if(localName.equalsIgnoreCase("ErrorInfo"))
			inErrorInfo=false;
		else if(localName.equalsIgnoreCase("Error"))
			inError=false;
		else if(localName.equalsIgnoreCase("Code"))
			inCode=false;
		else if(localName.equalsIgnoreCase("Message"))
			inMessage=false;
		else if(localName.equalsIgnoreCase("PreviewImage"))
			inPreviewImage=false;
		else if(localName.equalsIgnoreCase("PreviewText"))
			inPreviewText=false;
	}
	@Override
	public void characters(char[] ch, int start, int length) {
		
		// Same chunk as new String(ch, start, length), built by copying the whole array and then
		// cutting it.
		String s = new String(ch).substring(start, start + length);
		// Numbers are parsed from all of the element's text so far.
		String value = text.append(s).toString().trim();
		// Flags are tested in this fixed order, so the first true one decides where the chunk
		// goes.
		if(inProductID)
		{
			// Parsed from the trimmed text so far. With chunks "12" then "34", the second call
			// parses "1234" and overwrites the 12 set by the first. Unparseable text gives 0.
			try{product.setProductId(Integer.parseInt(value));}catch(Exception ex){product.setProductId(0);}
		}
		else if(inDescription)
		{
			// Description text is stored only inside an Error and outside a Product, as raw
			// untrimmed chunks; a product's own description is not stored.
			if(!inProduct && inError)
			if(error.mDescription == null) error.mDescription = s;
			else error.mDescription += s;
			
		}
		else if(inBasePrice)
		{
			// Unparseable text sets 0.0.
			try{product.setBasePrice(Double.valueOf(value));}catch(Exception e){product.setBasePrice(0.0);}
		}
		else if(inWidth)
		{
			// Unparseable width falls back to 99.0.
			try{product.setWidth(Double.parseDouble(value));}catch(Exception ex){product.setWidth(99.0);}
		}
		else if(inLength)
		{
			// The Length element fills the product's height, with the same 99.0 fallback.
			try{product.setHeight(Double.parseDouble(value));}catch(Exception ex){product.setHeight(99.0);}
		}
		else if(inWidthResolution)
		{
			// Resolutions fall back to 0.0.
			try{product.setWidthResolution(Double.parseDouble(value));}catch(Exception ex){product.setWidthResolution(0.0);}
			
		}
		else if(inLengthResolution)
		{
			try{product.setLengthResolution(Double.parseDouble(value));}catch(Exception ex){product.setLengthResolution(0.0);}
			
		}
		else if(inCategoryID)
		{
			//Category ID is not used.
		}
		else if(inCategoryName)
		{
			try{
			// Built by appending raw chunks, so surrounding whitespace is kept.
			if(product.getCategoryName() == null)
				product.setCategoryName(s);
			else 
				product.setCategoryName(product.getCategoryName() + s);
			}catch(Exception ex){}
		}
		else if(inAttributeID)
		{
			// On a parse failure the id keeps its previous value.
			try{productAttribute.setmId(Integer.parseInt(value));}catch(Exception ex){}
		}
		else if(inGroupName)
		{
			try{
			if(productAttribute.getmGroupName() == null)
				productAttribute.setmGroupName(s);
			else 
				productAttribute.setmGroupName(productAttribute.getmGroupName() + s);
			}catch(Exception ex){}
		}
		else if(inDisplayName)
		{
			try{
			// DisplayName text goes into the display type field.
			if(productAttribute.getmDisplayType() == null)
				productAttribute.setmDisplayType(s);
			else 
				productAttribute.setmDisplayType(productAttribute.getmDisplayType() + s);
			}catch(Exception ex){}
		}
		else if(inValue)
		{
			try{
			if(productAttribute.getmValue() == null)
				productAttribute.setmValue(s);
			else 
				productAttribute.setmValue(productAttribute.getmValue() + s);
			}catch(Exception ex){}
		}
		else if(inIsDefault)
		{
			try{
			// parseBoolean gives true only for "true" in any case and false for anything else,
			// without throwing. Selected is only ever set to true here, never back to false.
			productAttribute.setmDefault(Boolean.parseBoolean(value));
			if(productAttribute.ismDefault()) productAttribute.Selected = true;
			}catch(Exception ex){}
		}
		else if(inPriceOffset)
		{
			// On bad number text the offset keeps its previous value.
			try{productAttribute.setmPriceOffset(new BigDecimal(value));}catch(Exception ex){}
		}
		else if(inCode)
		{
			// On a parse failure the error code keeps its previous value.
			try{error.mCode = Integer.parseInt(value);}catch(Exception e){}
		}
		else if(inMessage)
		{
			// Appended from raw chunks, untrimmed.
			if(error.mMessage == null) error.mMessage = s;
			else error.mMessage += s;
		}
		else if(inPreviewImage)
		{
			// Preview image and text take all of the element's text so far.
			try{product.setPreviewImageUrl(text.toString());}catch(Exception e){product.setPreviewImageUrl("");}
		}
		else if(inPreviewText)
		{
			// Each call stores the whole untrimmed buffer, so the last chunk's call leaves the
			// complete text.
			try{product.setPreviewText(text.toString());}catch(Exception e){product.setPreviewText("");}
		}
	}
}
