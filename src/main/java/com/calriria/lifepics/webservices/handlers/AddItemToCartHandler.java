/*
 * Builds a Cart from a cart XML response through SAX callbacks. startElement clears the text
 * buffer, raises the flag for the element and creates the object that the element starts.
 * characters fills the field chosen by the first raised flag. endElement lowers the flag and
 * attaches each finished image, attribute and item to its parent. The flags, the current objects
 * and the buffer persist between callbacks, so a handler serves one parse, and getParsedData gives
 * the full result only after that parse ends.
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

public class AddItemToCartHandler extends DefaultHandler {
    /**
     * The result object; it is created in the constructor and filled during the whole parse, so it
     * exists even when the response holds only an Error.
     */
    private Cart cart;
    /**
     * The item being built; a new one starts at each CartItemID element rather than at CartItem,
     * so CartItemID must come first within each item.
     */
    private CartItem cartItem;
    /**
     * The image being built; it is created when an Image element opens and added to the current
     * item's Pics when that element closes.
     */
    private Image image;
    /**
     * The attribute being built; it is created when an Attribute element opens and added to the
     * current item's Attributes when that element closes.
     */
    private ProductAttribute productAttribute;
    // The open element's text so far, for numbers that arrive in more than one chunk.
    private StringBuilder text;

    // Flags to identify nodes
    private boolean inCartID;
    private boolean inCartItem;
    /**
     * Raised between CartDetail tags; together with inCartItem, it decides whether Description
     * text belongs to an item.
     */
    private boolean inCartDetail;
    private boolean inCartItemID;
    private boolean inProductID;
    private boolean inDescription;
    private boolean inImage;
    private boolean inImageID;
    private boolean inImageTitle;
    private boolean inPath;
    private boolean inAttribute;
    private boolean inAttributeID;
    private boolean inGroupName;
    private boolean inValue;
    private boolean inPriceOffset;
    private boolean inQuantity;
    private boolean inPrice;
    /**
     * One Subtotal tag name serves both item and cart subtotals; characters tells them apart by
     * inCartItem.
     */
    private boolean inSubtotal;
    private boolean inTax;
    private boolean inDiscount;
    private boolean inMinimumOrderFee;
    private boolean inGrandTotal;
    private boolean inErrorInfo;
    /**
     * Raised inside Error, so that Description text goes to the cart's Error instead of to an
     * item.
     */
    private boolean inError;
    private boolean inCode;
    private boolean inMessage;


    /**
     * Starts with an empty Cart whose CartItems stays null until a CartDetail element opens, and
     * with every flag lowered.
     */
    public AddItemToCartHandler() {
        this.cart = new Cart();

        this.cartItem = null;
        this.image = null;
        this.productAttribute = null;
        this.text = new StringBuilder();

        this.inCartID = false;
        this.inCartItem = false;
        this.inCartDetail = false;
        this.inCartItemID = false;
        this.inProductID = false;
        this.inDescription = false;
        this.inImage = false;
        this.inImageID = false;
        this.inImageTitle = false;
        this.inPath = false;
        this.inAttribute = false;
        this.inAttributeID = false;
        this.inGroupName = false;
        this.inValue = false;
        this.inPriceOffset = false;
        this.inQuantity = false;
        this.inPrice = false;
        this.inSubtotal = false;
        this.inTax = false;
        this.inDiscount = false;
        this.inMinimumOrderFee = false;
        this.inGrandTotal = false;
        this.inErrorInfo = false;
        this.inError = false;
        this.inCode = false;
        this.inMessage = false;
    }

    /**
     * Returns the same Cart instance the callbacks fill; read before the parse finishes, it is
     * only partly filled.
     */
    public Cart getParsedData() {
        return this.cart;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Clears the buffer so numeric text is parsed only from this element; for example, after
        // <Quantity>2</Quantity>, the text of <Price> starts empty rather than after the 2.
        this.text.setLength(0);
        // Names are matched on localName with case ignored; a parser that is not namespace-aware
        // can pass an empty localName, and then no branch matches.
        if (localName.equalsIgnoreCase("CartID")) {
            this.inCartID = true;
        } else if (localName.equalsIgnoreCase("CartDetail")) {
            // The item list is created here, so CartItem elements must appear inside CartDetail,
            // because each one is added to this list when it closes.
            this.cart.CartItems = new ArrayList<CartItem>();
            this.inCartDetail = true;
        } else if (localName.equalsIgnoreCase("CartItem")) {
            this.inCartItem = true;
        } else if (localName.equalsIgnoreCase("CartItemID")) {
            // Each new item gets empty image and attribute lists, so Image and Attribute endings
            // can add to them.
            this.cartItem = new CartItem();
            this.cartItem.Attributes = new ArrayList<ProductAttribute>();
            this.cartItem.Pics = new ArrayList<Image>();
            this.inCartItemID = true;
        } else if (localName.equalsIgnoreCase("ProductID")) {
            this.inProductID = true;
        } else if (localName.equalsIgnoreCase("Description")) {
            this.inDescription = true;
        } else if (localName.equalsIgnoreCase("Image")) {
            this.image = new Image();
            this.inImage = true;
        } else if (localName.equalsIgnoreCase("ImageID")) {
            this.inImageID = true;
        } else if (localName.equalsIgnoreCase("ImageTitle")) {
            this.inImageTitle = true;
        } else if (localName.equalsIgnoreCase("Path")) {
            this.inPath = true;
        } else if (localName.equalsIgnoreCase("Attribute")) {
            this.productAttribute = new ProductAttribute();
            this.inAttribute = true;
        } else if (localName.equalsIgnoreCase("AttributeID")) {
            this.inAttributeID = true;
        } else if (localName.equalsIgnoreCase("GroupName")) {
            this.inGroupName = true;
        } else if (localName.equalsIgnoreCase("Value")) {
            this.inValue = true;
        } else if (localName.equalsIgnoreCase("PriceOffset")) {
            this.inPriceOffset = true;
        } else if (localName.equalsIgnoreCase("Quantity")) {
            this.inQuantity = true;
        } else if (localName.equalsIgnoreCase("Price")) {
            this.inPrice = true;
        } else if (localName.equalsIgnoreCase("Subtotal")) {
            this.inSubtotal = true;
        } else if (localName.equalsIgnoreCase("Tax")) {
            this.inTax = true;
        } else if (localName.equalsIgnoreCase("Discount")) {
            this.inDiscount = true;
        } else if (localName.equalsIgnoreCase("MinimumOrderFee")) {
            this.inMinimumOrderFee = true;
        } else if (localName.equalsIgnoreCase("GrandTotal")) {
            this.inGrandTotal = true;
        } else if (localName.equalsIgnoreCase("ErrorInfo")) {
            this.inErrorInfo = true;
        } else if (localName.equalsIgnoreCase("Error")) {
            this.inError = true;
            // A fresh Error replaces any earlier one, and the Code, Message and Description text
            // inside the element fill it.
            this.cart.Error = new com.calriria.lifepics.webservices.entities.Error();
        } else if (localName.equalsIgnoreCase("Code")) {
            this.inCode = true;
        } else if (localName.equalsIgnoreCase("Message")) {
            this.inMessage = true;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Each branch lowers its flag; CartItem, Image and Attribute also attach their finished
        // object, and nothing is reset, so the current objects stay until the next start replaces
        // them.
        if (localName.equalsIgnoreCase("CartID")) {
            this.inCartID = false;
        } else if (localName.equalsIgnoreCase("CartDetail")) {
            this.inCartDetail = false;
        } else if (localName.equalsIgnoreCase("CartItem")) {
            // Adds whichever item is current; if no CartItemID appeared inside this CartItem, that
            // is the previous item again, or null for the first.
            this.cart.CartItems.add(this.cartItem);
            this.inCartItem = false;
        } else if (localName.equalsIgnoreCase("CartItemID")) {
            this.inCartItemID = false;
        } else if (localName.equalsIgnoreCase("ProductID")) {
            this.inProductID = false;
        } else if (localName.equalsIgnoreCase("Description")) {
            this.inDescription = false;
        } else if (localName.equalsIgnoreCase("Image")) {
            this.inImage = false;
            // The finished image joins the Pics of the item that is current at this point.
            this.cartItem.Pics.add(this.image);
        } else if (localName.equalsIgnoreCase("ImageID")) {
            this.inImageID = false;
        } else if (localName.equalsIgnoreCase("ImageTitle")) {
            this.inImageTitle = false;
        } else if (localName.equalsIgnoreCase("Path")) {
            this.inPath = false;
        } else if (localName.equalsIgnoreCase("Attribute")) {
            this.inAttribute = false;
            // The finished attribute joins the Attributes of the item that is current at this
            // point.
            this.cartItem.Attributes.add(this.productAttribute);
        } else if (localName.equalsIgnoreCase("AttributeID")) {
            this.inAttributeID = false;
        } else if (localName.equalsIgnoreCase("GroupName")) {
            this.inGroupName = false;
        } else if (localName.equalsIgnoreCase("Value")) {
            this.inValue = false;
        } else if (localName.equalsIgnoreCase("PriceOffset")) {
            this.inPriceOffset = false;
        } else if (localName.equalsIgnoreCase("Quantity")) {
            this.inQuantity = false;
        } else if (localName.equalsIgnoreCase("Price")) {
            this.inPrice = false;
        } else if (localName.equalsIgnoreCase("Subtotal")) {
            this.inSubtotal = false;
        } else if (localName.equalsIgnoreCase("Tax")) {
            this.inTax = false;
        } else if (localName.equalsIgnoreCase("Discount")) {
            this.inDiscount = false;
        } else if (localName.equalsIgnoreCase("MinimumOrderFee")) {
            this.inMinimumOrderFee = false;
        } else if (localName.equalsIgnoreCase("GrandTotal")) {
            this.inGrandTotal = false;
        } else if (localName.equalsIgnoreCase("ErrorInfo")) {
            this.inErrorInfo = false;
        } else if (localName.equalsIgnoreCase("Error")) {
            // Only the flag drops; the Error object stays on the cart for the caller to inspect.
            this.inError = false;
        } else if (localName.equalsIgnoreCase("Code")) {
            this.inCode = false;
        } else if (localName.equalsIgnoreCase("Message")) {
            this.inMessage = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text across several calls, so string fields append to what
        // is already there, and numbers are parsed from all of the element's text so far.
        String chars = new String(ch, start, length);
        // For the text "123" delivered as "12" and then "3", value is "12" and then "123", and the
        // last successful parse is the one kept.
        String value = this.text.append(chars).toString().trim();

        // Only the first raised flag in this chain is used; string fields collect the raw chunks,
        // surrounding whitespace included, while numbers are parsed from the trimmed text.
        if (this.inCartID) {
            // The cart ID is kept as text and built from the raw chunks in order of arrival.
            if(this.cart.Id == null)
                this.cart.Id = chars;
            else
                this.cart.Id = this.cart.Id + chars;
        } else if(this.inCartItemID){
            // Text that is not an integer leaves the field unchanged, which is 0 by default.
            try{
                this.cartItem.ID = Integer.parseInt(value);
            }catch(Exception e){}
        } else if(this.inProductID){
            try{
                this.cartItem.ProductID = Integer.parseInt(value);
            }catch(Exception e){}
        } else if(this.inDescription){
            // Description inside Error goes to the error; outside Error, it goes to the item only
            // inside both CartDetail and CartItem, and anywhere else it is dropped.
            if(this.inError){
                if(this.cart.Error.mDescription == null)
                    this.cart.Error.mDescription = chars;
                else
                    this.cart.Error.mDescription = this.cart.Error.mDescription + chars;
            } else if(this.inCartDetail && this.inCartItem){
                if(this.cartItem.Description == null)
                    this.cartItem.Description = chars;
                else
                    this.cartItem.Description = this.cartItem.Description + chars;
            }
        } else if(this.inImageID){
            // Image text needs an open Image element, because image stays null until the first
            // Image element opens.
            if(this.image.ImageID == null)
                this.image.ImageID = chars;
            else
                this.image.ImageID = this.image.ImageID + chars;
        } else if(this.inImageTitle){
            if(this.image.ImageTitle == null)
                this.image.ImageTitle = chars;
            else
                this.image.ImageTitle = this.image.ImageTitle + chars;
        } else if(this.inPath){
            if(this.image.Path == null)
                this.image.Path = chars;
            else
                this.image.Path = this.image.Path + chars;
        } else if(this.inAttributeID){
            try{
                // A value that is not an integer leaves the attribute ID at 0 or at its last
                // parsed value.
                this.productAttribute.setmId(Integer.parseInt(value));
            }catch(Exception e){}
        } else if(this.inGroupName){
            // The group name and the value go through the attribute's setters and collect their
            // chunks the same way as the other string fields.
            if(this.productAttribute.getmGroupName() == null)
                this.productAttribute.setmGroupName(chars);
            else
                this.productAttribute.setmGroupName(this.productAttribute.getmGroupName() + chars);
        } else if(this.inValue){
            if(this.productAttribute.getmValue() == null)
                this.productAttribute.setmValue(chars);
            else
                this.productAttribute.setmValue(this.productAttribute.getmValue() + chars);
        } else if(this.inPriceOffset){
            try{
                this.productAttribute.setmPriceOffset(new BigDecimal(value));
            }catch(Exception ex){
                // Unparsable text sets the offset to zero rather than leaving it null; item Price,
                // Tax, Discount, MinimumOrderFee and GrandTotal use the same fallback, but
                // Subtotal does not.
                this.productAttribute.setmPriceOffset(new BigDecimal(0));
            }
        } else if(this.inQuantity){
            try{
                // Split digits still give the full number; for example, chunks "1" and "0" set the
                // quantity to 1 and then to 10.
                this.cartItem.Quantity = Integer.parseInt(value);
            }catch(Exception e){}
        } else if(this.inPrice){
            try{
                this.cartItem.Price = new BigDecimal(value);
            }catch(Exception e){
                this.cartItem.Price = new BigDecimal(0);
            }
        } else if(this.inSubtotal){
            try{
                // A Subtotal inside a CartItem goes to that item and anywhere else goes to the
                // cart; unparsable text leaves the field unchanged, so it can stay null.
                if(this.inCartItem && this.inSubtotal)
                    this.cartItem.SubTotal = new BigDecimal(value);
                else
                    this.cart.SubTotal = new BigDecimal(value);
            }catch(Exception e){}
        }  else if(this.inTax){
            try{
                // Tax, Discount, MinimumOrderFee and GrandTotal always go to the cart, wherever
                // the tag appears.
                this.cart.Tax = new BigDecimal(value);
            }catch(Exception e){
                this.cart.Tax = new BigDecimal(0);
            }
        }  else if(this.inDiscount){
            try{
                this.cart.Discount = new BigDecimal(value);
            }catch(Exception e){
                this.cart.Discount = new BigDecimal(0);
            }
        }  else if(this.inMinimumOrderFee){
            try{
                this.cart.MinimumOrderFee = new BigDecimal(value);
            }catch(Exception e){
                this.cart.MinimumOrderFee = new BigDecimal(0);
            }
        }  else if(this.inGrandTotal){
            try{
                // The GrandTotal element fills Cart.Total.
                this.cart.Total = new BigDecimal(value);
            }catch(Exception e){
                this.cart.Total = new BigDecimal(0);
            }
        }  else if(this.inCode){
            try{
                // Expects the Code element to sit inside Error, since cart.Error is created only
                // when an Error element opens.
                this.cart.Error.mCode = Integer.parseInt(value);
            }catch(Exception e){
                this.cart.Error.mCode = 0;
            }
        } else if(this.inMessage){
            // Message text is appended chunk by chunk to the Error created when the enclosing
            // Error element opened.
            if(this.cart.Error.mMessage == null)
                this.cart.Error.mMessage = chars;
            else
                this.cart.Error.mMessage = this.cart.Error.mMessage + chars;
        }


    }
}
