/*
 * Bundles the data describing one file and its upload options: contents and size as text, a name,
 * two flags, merchant and album identifiers, a tags string and a rotation amount. Unlike the other
 * data classes here, it has no parse method and no no-argument constructor. Every instance is
 * therefore built through the nine-argument constructor and may then be changed through the
 * setters.
 */
package com.calriria.lifepics.webservices.data;

public class FileInfo {

	/**
	 * The file contents are kept as a String rather than as bytes, so whatever encoding the caller
	 * applies must be undone by whoever reads it.
	 */
	private String fileBinaryArray;
	
	/**
	 * Size is kept as text, not a number, and nothing here checks that it matches fileBinaryArray.
	 */
	private String fileStreamSize;
	
	private String filename;
	
	private boolean watermark;
	
	private boolean exclusiveToDealer;
	
	private String merchantID;
	
	private String tagsXML;
	
	/**
	 * Stored as given; this class enforces no range or unit on it.
	 */
	private int rotate;
	
	private String albumID;
	
	public String getFileBinaryArray() {
		return fileBinaryArray;
	}

	public void setFileBinaryArray(String fileBinaryArray) {
		this.fileBinaryArray = fileBinaryArray;
	}

	public String getFileStreamSize() {
		return fileStreamSize;
	}

	public void setFileStreamSize(String fileStreamSize) {
		this.fileStreamSize = fileStreamSize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isWatermark() {
		return watermark;
	}

	public void setWatermark(boolean watermark) {
		this.watermark = watermark;
	}

	public boolean isExclusiveToDealer() {
		return exclusiveToDealer;
	}

	public void setExclusiveToDealer(boolean exclusiveToDealer) {
		this.exclusiveToDealer = exclusiveToDealer;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getTagsXML() {
		return tagsXML;
	}

	public void setTagsXML(String tagsXML) {
		this.tagsXML = tagsXML;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}

	public FileInfo(String fileBinaryArray, String fileStreamSize,
			String filename, boolean watermark, boolean exclusiveToDealer,
			String merchantID, String tagsXML, int rotate, String albumID) {
		super();
		this.fileBinaryArray = fileBinaryArray;
		this.fileStreamSize = fileStreamSize;
		this.filename = filename;
		this.watermark = watermark;
		this.exclusiveToDealer = exclusiveToDealer;
		this.merchantID = merchantID;
		this.tagsXML = tagsXML;
		this.rotate = rotate;
		this.albumID = albumID;
	}
	
	
	
}
