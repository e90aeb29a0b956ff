/*
 * Collects albums from an album-list XML response through SAX callbacks and keeps only those whose
 * image count is above zero. startElement opens a new Album at each album tag and raises a field
 * flag only while inside an album. characters appends each text chunk to the flagged field.
 * endElement lowers the flags, and when an album closes, it scrubs the album's name with
 * Util.ScrubStringForDB and adds the album to the list. The flags, the current album and the text
 * buffer persist between callbacks, so a handler serves one parse.
 */
package com.calriria.lifepics.webservices.handlers;

import com.calriria.lifepics.webservices.entities.Album;
import com.calriria.lifepics.webservices.utils.Util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumHandler extends DefaultHandler {
    /**
     * The result, in document order, returned by getParsedData.
     */
    private ArrayList<Album> albums;
    private boolean inAlbum;
    private boolean inName;
    private boolean inAlbumID;
    private boolean inParentID;
    private boolean inDate;
    private boolean inNumImages;
    private boolean inPath;
    private boolean inOrientation;
    /**
     * The album being built; a new one replaces it at each album start.
     */
    private Album newAlbum;
    // The open element's text so far, for a count that arrives in more than one chunk.
    private StringBuilder text;

    public AlbumHandler() {
        this.albums = new ArrayList<Album>();
        this.inAlbum = false;
        this.inName = false;
        this.inAlbumID = false;
        this.inParentID = false;
        this.inDate = false;
        this.inNumImages = false;
        this.inPath = false;
        this.inOrientation = false;
        this.newAlbum = null;
        this.text = new StringBuilder();
    }

    public ArrayList<Album> getParsedData() {
        return this.albums;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        // Clears the buffer so an image count is parsed only from its own element's text.
        this.text.setLength(0);
        // Field flags rise only inside an album, so elements with the same names outside any album
        // are ignored.
        if (localName.equalsIgnoreCase("album")) {
            this.newAlbum = new Album();
            this.inAlbum = true;
        } else if (localName.equalsIgnoreCase("name")) {
            if (this.inAlbum)
                this.inName = true;
        } else if (localName.equalsIgnoreCase("albumid")) {
            if (this.inAlbum)
                this.inAlbumID = true;
        } else if (localName.equalsIgnoreCase("parentid")) {
            if (this.inAlbum)
                this.inParentID = true;
        } else if (localName.equalsIgnoreCase("date")) {
            if (this.inAlbum)
                this.inDate = true;
        } else if (localName.equalsIgnoreCase("numimages")) {
            if (this.inAlbum)
                this.inNumImages = true;
        } else if (localName.equalsIgnoreCase("path")) {
            if (this.inAlbum)
                this.inPath = true;
        } else if (localName.equalsIgnoreCase("orientation")) {
            if (this.inAlbum)
                this.inOrientation = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("album")) {
            this.inAlbum = false;

            // Albums whose parsed count is not above zero are dropped, such as one with
            // <numimages>0</numimages> or with non-numeric text, which parses as 0.
            if (newAlbum.NumImages > 0) {
                // The name is scrubbed only for albums that are kept, and only after all of its
                // chunks have arrived.
                newAlbum.Name = Util.ScrubStringForDB(newAlbum.Name);
                this.albums.add(newAlbum);
            }
        } else if (localName.equalsIgnoreCase("name")) {
            this.inName = false;
        } else if (localName.equalsIgnoreCase("albumid")) {
            this.inAlbumID = false;
        } else if (localName.equalsIgnoreCase("parentid")) {
            this.inParentID = false;
        } else if (localName.equalsIgnoreCase("date")) {
            this.inDate = false;
        } else if (localName.equalsIgnoreCase("numimages")) {
            this.inNumImages = false;
        } else if (localName.equalsIgnoreCase("path")) {
            this.inPath = false;
        } else if (localName.equalsIgnoreCase("orientation")) {
            this.inOrientation = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String chars = new String(ch, start, length);
        this.text.append(chars);

        // String fields join their raw chunks untrimmed, in order of arrival; for example, "Sum"
        // and then "mer" give "Summer".
        if (this.inAlbum && this.inName) {
            if (this.newAlbum.Name != null)
                this.newAlbum.Name += chars;
            else
                this.newAlbum.Name = chars;
        } else if (this.inAlbum && this.inAlbumID) {
            if (this.newAlbum.AlbumId != null)
                this.newAlbum.AlbumId += chars;
            else
                this.newAlbum.AlbumId = chars;
        } else if (this.inAlbum && this.inParentID) {
            // Parent ID is not stored
        } else if (this.inAlbum && this.inDate) {
            if (this.newAlbum.Date != null)
                this.newAlbum.Date += chars;
            else
                this.newAlbum.Date = chars;
        } else if (this.inAlbum && this.inNumImages) {
            // Each chunk reparses all of the element's text so far, so "1" and then "2" give 1 and
            // then 12; trimmed text that is not an integer, even empty text, sets the count to 0.
            int numImages = 0;
            try{
                numImages = Integer.parseInt(this.text.toString().trim());
            } catch (NumberFormatException ex) {}

            this.newAlbum.NumImages = numImages;
        } else if (this.inAlbum && this.inPath) {
            // The image path is built from its chunks like the other string fields.
            if (this.newAlbum.ImagePath == null)
                this.newAlbum.ImagePath = chars;
            else
                this.newAlbum.ImagePath += chars;
        } else if (this.inAlbum && this.inOrientation) {
            if (this.newAlbum.Orientation == null)
                this.newAlbum.Orientation = chars;
            else
                this.newAlbum.Orientation += chars;
        }

    }

}
