/*
 * Describes one image and offers three ways to build it. parse reads a JSON object in which
 * ImageID, ImageTitle and Path are required and the other nine keys are optional. The Parcel
 * constructor restores an image written by writeToParcel, and the no-argument constructor is meant
 * for use with the setters. parseList applies parse to each element of a top-level JSON array.
 * Optional values pass as nullable boxed values from parse into the twelve-argument constructor,
 * which assigns only the non-null ones, so a missing key leaves a String field null and an int
 * field 0.
 */
package com.calriria.lifepics.webservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ImageInfo implements Serializable, Parcelable {

	private String imageID;
	private String imageTitle;
	private String path;
	private String dateAdded;
	private int dateAddedUnixTime;
	private int imageSize;
	private String imageCaption;
	private String fileName;
	private String pathOnSdCard;
	private int imageWidth;
	private int imageHeight;
	private String albumID;

	public ImageInfo() {

	}

	/**
	 * Integer parameters let callers pass null for an absent value. A null leaves the field at its
	 * default, while a non-null value is unboxed into the int field.
	 */
	public ImageInfo(String imageID, String imageTitle, String path,
			String dateAdded, Integer dateAddedUnixTime, Integer imageSize,
			String imageCaption, String fileName, String pathOnSdCard,
			Integer imageWidth, Integer imageHeight, String albumID) {
		super();
		this.imageID = imageID;
		this.imageTitle = imageTitle;
		this.path = path;
		if (dateAdded != null)
			this.dateAdded = dateAdded;
		if (dateAddedUnixTime != null)
			this.dateAddedUnixTime = dateAddedUnixTime;
		if (imageSize != null)
			this.imageSize = imageSize;
		if (imageCaption != null)
			this.imageCaption = imageCaption;
		if (fileName != null)
			this.fileName = fileName;
		if (pathOnSdCard != null)
			this.pathOnSdCard = pathOnSdCard;
		if (imageWidth != null)
			this.imageWidth = imageWidth;
		if (imageHeight != null)
			this.imageHeight = imageHeight;
		if (albumID != null)
			this.albumID = albumID;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getImageTitle() {
		return imageTitle;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public int getDateAddedUnixTime() {
		return dateAddedUnixTime;
	}

	public void setDateAddedUnixTime(int dateAddedUnixTime) {
		this.dateAddedUnixTime = dateAddedUnixTime;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public String getImageCaption() {
		return imageCaption;
	}

	public void setImageCaption(String imageCaption) {
		this.imageCaption = imageCaption;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPathOnSdCard() {
		return pathOnSdCard;
	}

	public void setPathOnSdCard(String pathOnSdCard) {
		this.pathOnSdCard = pathOnSdCard;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}

	public static List<ImageInfo> parseList(String json) throws JSONException {

		List<ImageInfo> images = new ArrayList<ImageInfo>();

		// The text must be a JSON array whose elements are all objects. An empty array "[]" yields
		// an empty list, and the first element that fails to parse aborts the whole list with
		// JSONException.
		JSONArray array = new JSONArray(json);

		ImageInfo image;
		JSONObject object;

		for (int i = 0; i < array.length(); i++) {
			object = array.getJSONObject(i);
			image = ImageInfo.parse(object);
			images.add(image);
		}

		return images;

	}
	
	public static ImageInfo parse(String json) throws JSONException {

		// A top-level array or bare value in the text fails this cast with ClassCastException
		// rather than JSONException.
		JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
		return ImageInfo.parse(object);

	}

	public static ImageInfo parse(JSONObject object) throws JSONException {

		String dateAdded = null, fileName = null, pathOnSdCard = null, albumID = null;
		Integer dateAddedUnixTime = null, imageSize = null, imageWidth = null, imageHeight = null;

		// These three keys are required and throw JSONException when missing. Every later key sits
		// in its own try block, so one absent or unreadable optional value does not stop the rest
		// from being read.
		String imageID = object.getString("ImageID");
		String imageTitle = object.getString("ImageTitle");
		String path = object.getString("Path");
		// Optional fields stay null when missing
		try {
			dateAdded = object.getString("DateAdded");
		} catch (Exception e) {
		}

		try {
			// A failed getInt, for example on a missing key or a non-numeric value, leaves
			// dateAddedUnixTime null, so the constructor skips it and the field ends at 0.
			dateAddedUnixTime = object.getInt("DateAddedUnixTime");
		} catch (Exception e) {
		}

		try {
			imageSize = object.getInt("ImageSize");
		} catch (Exception e) {
		}

		String imageCaption = null;
		try {
			imageCaption = object.getString("ImageCaption");
		} catch (Exception e) {
		}

		try {
			fileName = object.getString("FileName");
		} catch (Exception e) {
		}

		try {
			pathOnSdCard = object.getString("PathOnSdCard");
		} catch (Exception e) {
		}

		try {
			imageWidth = object.getInt("ImageWidth");
		} catch (Exception e) {
		}

		try {
			imageHeight = object.getInt("ImageHeight");
		} catch (Exception e) {
		}

		try {
			albumID = object.getString("AlbumID");
		} catch (Exception e) {
		}

		// Arguments must follow the constructor's twelve parameters in order; several neighbours
		// share a type, so a swap would compile unnoticed.
		return new ImageInfo(imageID, imageTitle, path,
				dateAdded, dateAddedUnixTime,
				imageSize, imageCaption, fileName, pathOnSdCard, imageWidth,
				imageHeight, albumID);

	}
	

	@Override
	public int describeContents() {
		// Reports that the parcel holds no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back in the same
		// order. Adding, removing or reordering a field in one place without the other shifts
		// every later value. writeString accepts null, so absent optional strings come back as
		// null.
		dest.writeString(imageID);
		dest.writeString(imageTitle);
		dest.writeString(path);
		dest.writeString(dateAdded);
		dest.writeInt(dateAddedUnixTime);
		dest.writeInt(imageSize);
		dest.writeString(imageCaption);
		dest.writeString(fileName);
		dest.writeString(pathOnSdCard);
		dest.writeInt(imageWidth);
		dest.writeInt(imageHeight);
		dest.writeString(albumID);
	}

	/**
	 * Reads back the twelve values in exactly the order writeToParcel wrote them, with strings and
	 * ints interleaved identically.
	 */
	public ImageInfo (Parcel in){
		this.imageID = in.readString();
		this.imageTitle = in.readString();
		this.path = in.readString();
		this.dateAdded = in.readString();
		this.dateAddedUnixTime = in.readInt();
		this.imageSize = in.readInt();
		this.imageCaption = in.readString();
		this.fileName = in.readString();
		this.pathOnSdCard = in.readString();
		this.imageWidth = in.readInt();
		this.imageHeight = in.readInt();
		this.albumID = in.readString();
	}
	
	/**
	 * Parcelable requires this creator so that instances can be rebuilt from a parcel.
	 * createFromParcel delegates to the Parcel constructor, and newArray allocates an array of the
	 * requested size with every slot null.
	 */
	public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>()
	{
		@Override
		public ImageInfo createFromParcel(Parcel in){
			return new ImageInfo(in);
		}
	
		@Override
		public ImageInfo[] newArray(int size){
			return new ImageInfo[size];
		}
		
	};
}
