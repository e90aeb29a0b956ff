/*
 * Builds XML text fragments from cart data: a list of uploaded image IDs, a finishing attribute
 * looked up in a Store, and a contact address. Each method joins strings and returns the text to
 * its caller. Only the contact names and phone pass through escapeXml.
 */
package com.calriria.lifepics.webservices.utils;

import android.content.Context;

import com.calriria.lifepics.model.purchases.CartItem;
import com.calriria.lifepics.model.purchases.Store;
import com.calriria.lifepics.model.sources.SourceImage;

public class XMLParser {
    private AppPreferences mAppPreferences;

    public XMLParser(Context context){
        mAppPreferences = new AppPreferences(context);
    }

    public String BuildImagesXML(CartItem item)
    {
        String imagesXML = "<Images>";
        // Images without an uploaded ID are skipped, so a cart item with none yields
        // "<Images></Images>".
        for(SourceImage iImage : item.getImages()){
            if(iImage.getUploadedImageId() != null){
                imagesXML += "<ImageID>" + iImage.getUploadedImageId() + "</ImageID>";
            }
        }
        imagesXML += "</Images>";
        return imagesXML;
    }

    public String BuildAttributesXML(CartItem item, Store store){
        String attributesXML = "<Attributes>";
        if(item.getProduct() != null){
            // A result of zero or less counts as no finishing code.
            int attrID = store.getFinishingCodeForFinish(item.getProduct(), item.getFinish());
            if (attrID > 0) {
                attributesXML += "<AttributeID>" + attrID + "</AttributeID>";
            } else {
                // Both failure paths return an empty string rather than an empty element. A code
                // of 12 yields "<Attributes><AttributeID>12</AttributeID></Attributes>".
                return "";
            }
            attributesXML += "</Attributes>";
        } else {
            return "";
        }

        return attributesXML;
    }

    public String BuildContactXML(String fName, String lName, String phone)
    {
        // Street, city, state, postal code and country are always sent as empty elements.
        return "<Address><FirstName>" + escapeXml(fName) + "</FirstName><LastName>" + escapeXml(lName) + "</LastName><Address1></Address1><Address2></Address2><City></City><State></State><PostalCode></PostalCode><Country></Country><Phone>" + escapeXml(phone) + "</Phone></Address>";
    }

    // Escapes user-entered text so it cannot alter the surrounding XML
    private static String escapeXml(String value) {
        // A null value is returned unchanged, and the concatenation in BuildContactXML then writes
        // it as the text null.
        if (value == null) {
            return null;
        }
        // "&" must be replaced first; otherwise "<" would become "&amp;lt;" instead of "&lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
