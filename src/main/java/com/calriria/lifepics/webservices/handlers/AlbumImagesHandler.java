/*
 * Collects Image entities from a SAX stream of album image XML. startElement empties the shared
 * text buffer and raises a flag for each recognised tag, starting a fresh Image at every Image
 * tag. characters writes each chunk of text into whichever fields have their flag raised.
 * endElement lowers the flags and appends the finished Image to the list. Call getParsedData only
 * after parsing ends, because it stamps the album ID onto the list it returns.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.webservices.entities.Image;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumImagesHandler extends DefaultHandler {
	
	/**
	 * Filled in document order, one entry per closing Image tag; getParsedData returns this same
	 * list, not a copy.
	 */
	private ArrayList<Image> images;
	
	/**
	 * The Image being filled; replaced at each opening Image tag, so field tags write into the
	 * most recently opened Image.
	 */
	private Image image = null;
	
	private boolean inImage = false;
	
	/**
	 * One flag per field tag, true between its start and end tags; characters tests each flag with
	 * its own if, so text lands in every field whose flag is set.
	 */
	private boolean inImageID = false;
	private boolean inDateAdded = false;
	private boolean inImageSize = false;
	private boolean inImageTitle = false;
	private boolean inImageCaption = false;
	private boolean inFileName = false;
	private boolean inPath = false;
	private boolean inImageWidth = false;
	private boolean inImageHeight = false;
	
	// The open element's text so far, for numbers that arrive in more than one chunk.
	private StringBuilder text = new StringBuilder();
	
	public AlbumImagesHandler(){
		images = new ArrayList<Image>();
	}
	
	/**
	 * Overwrites AlbumID on every parsed image, so a second call with another ID relabels the same
	 * objects; an empty list comes back unchanged.
	 */
	public ArrayList<Image> getParsedData(String albumID) {
		for(int i = 0; i < images.size(); i++){
			images.get(i).AlbumID = albumID;
		}
		return images;
	}
	
	@Override
    public void startElement(
            String      uri,
            String      localName,
            String      qName,
            Attributes  attributes
    ) throws SAXException {
        
		// Reset at every start tag, so the buffer holds only the text since the most recent
		// opening tag, which is the element's own text when it has no child tags.
		text.setLength(0);
		// Names match case-insensitively, so "IMAGE" and "image" also start an Image.
		if(localName.equalsIgnoreCase("Image")){
			image = new Image();
			inImage = true;
		}		
        
        if(localName.equalsIgnoreCase("ImageID")){			
            inImageID = true;
        }
        
        if(localName.equalsIgnoreCase("DateAdded")){
        	inDateAdded = true;
        }
        
        if(localName.equalsIgnoreCase("ImageSize")){
        	inImageSize = true;
        }
        
        if(localName.equalsIgnoreCase("ImageTitle")){
        	inImageTitle = true;
        }
        
        if(localName.equalsIgnoreCase("ImageCaption")){
        	inImageCaption = true;
        }
        
        if(localName.equalsIgnoreCase("FileName")){
        	inFileName = true;
        }
        if(localName.equalsIgnoreCase("Path")){
        	inPath = true;
        }
        if(localName.equalsIgnoreCase("ImageWidth")){
        	inImageWidth = true;
        }
        if(localName.equalsIgnoreCase("ImageHeight")){
        	inImageHeight = true;
        }
        
    }	
	
	@Override
	public void endElement(
            String  uri,
            String  localName,
            String  qName
    ) throws SAXException {	
	 
		// An Image joins the list only at its closing tag.
		if(localName.equalsIgnoreCase("Image")){			
			inImage = false;
			images.add(image);
		}
		
		 if(localName.equalsIgnoreCase("ImageID")){			
	            inImageID = false;
	        }
	        
	        if(localName.equalsIgnoreCase("DateAdded")){
	        	inDateAdded = false;
	        }
	        
	        if(localName.equalsIgnoreCase("ImageSize")){
	        	inImageSize = false;
	        }
	        
	        if(localName.equalsIgnoreCase("ImageTitle")){
	        	inImageTitle = false;
	        }
	        
	        if(localName.equalsIgnoreCase("ImageCaption")){
	        	inImageCaption = false;
	        }
	        
	        if(localName.equalsIgnoreCase("FileName")){
	        	inFileName = false;
	        }
	        if(localName.equalsIgnoreCase("Path")){
	        	inPath = false;
	        }
	        if(localName.equalsIgnoreCase("ImageWidth")){
	        	inImageWidth = false;
	        }
	        if(localName.equalsIgnoreCase("ImageHeight")){
	        	inImageHeight = false;
	        }
	        
	    }
	
	@Override 
    public void characters(char ch[], int start, int length) throws SAXException {
       
		// The parser may split one element's text across several calls; string fields append each
		// raw chunk untrimmed, so surrounding whitespace is kept.
		String chars = new String(ch, start, length);
		// Built on every call but read only by the three numeric fields.
		String value = text.append(chars).toString().trim();
		
		if(inImageID){
			// A null field means no chunk yet; later chunks are concatenated, so an ID split as
			// "4" and "2" ends as "42".
			if(image.ImageID == null)
            	image.ImageID = chars;
            else
            	image.ImageID += chars;
        }
		 
		if(inDateAdded) {
			if(image.DateAdded == null)
            	image.DateAdded = chars;
            else
            	image.DateAdded += chars;
        }
		
		// Numbers are parsed from all of the element's text so far. Text that is not an integer
		// stores 0.
		if(inImageSize) {
			int i = 0;
			
			try{
				i = Integer.parseInt(value);
			}
			catch(NumberFormatException e){}
			// Assigned even when parsing fails, so text split as "12" then "x" stores 12 first and
			// then 0 once the buffer reads "12x".
			image.ImageSize = i;
        }
		
		if(inImageTitle) {
			if(image.ImageTitle == null)
				image.ImageTitle = chars;
            else
            	image.ImageTitle += chars;
        }
		
		if(inImageCaption) {
			if(image.ImageCaption == null)
				image.ImageCaption = chars;
            else
            	image.ImageCaption += chars;
        }
		
		if(inFileName){
			if(image.FileName == null)
            	image.FileName = chars;
            else
            	image.FileName += chars;
        }
		
		if(inPath){
			if(image.Path == null)
            	image.Path = chars; 
            else
            	image.Path += chars;
        }
		
		if(inImageWidth){
			int i = 0;
			
			try{
				// Reparsed on each chunk: a width split as "1" then "20" stores 1, then 120 once
				// the buffer reads "120".
				i = Integer.parseInt(value);
			}
			catch(NumberFormatException e){}
			image.ImageWidth = i;
        }
		
		if(inImageHeight){
			int i = 0;
			
			try{
				i = Integer.parseInt(value);
			}
			catch(NumberFormatException e){}
			image.ImageHeight = i;			
        }		
    }
}
