/*
 * Describes one album from a service response: name, album and parent ids, date, image count, path
 * and orientation. It also has slots for sub-albums, images and a self list. parseList reads a
 * JSON array of album objects, handing each to parse(JSONObject). That method fills the scalar
 * fields and leaves the three lists null for callers to set through the setters.
 */
package com.calriria.lifepics.webservices.data;

import com.calriria.lifepics.utils.LifePicsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlbumInfo {

	/**
	 * A list of untyped entries; parse never fills it, so it stays null unless set by the
	 * constructor or setter.
	 */
	private List<Object> self;
	private List<AlbumInfo> subAlbums;
	private List<ImageInfo> images;
	private String name;
	private String albumID;
	private String parentID;
	private Date date;
	private int numImages;
	private String path;
	private String orientation;
	
	public AlbumInfo(List<Object> self,
			List<AlbumInfo> subAlbums,
			List<ImageInfo> images,
			String name,
			String albumID,
			String parentID,
			Date date,
			int numImages,
			String path,
			String orientation) {
		this.self = self;
		this.subAlbums = subAlbums;
		this.images = images;
		this.name = name;
		this.albumID = albumID;
		this.parentID = parentID;
		this.date = date;
		this.numImages = numImages;
		this.path = path;
		this.orientation = orientation;
	}
	
	public List<Object> getSelf() {
		return self;
	}

	public void setSelf(List<Object> self) {
		this.self = self;
	}

	public List<AlbumInfo> getSubAlbums() {
		return subAlbums;
	}

	public void setSubAlbums(List<AlbumInfo> subAlbums) {
		this.subAlbums = subAlbums;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getNumImages() {
		return numImages;
	}

	public void setNumImages(int numImages) {
		this.numImages = numImages;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * One bad element aborts the whole list with JSONException; an empty array gives an empty
	 * list.
	 */
	public static List<AlbumInfo> parseList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
		for(int i=0; i<array.length(); i++) {
			AlbumInfo albumInfo = parse(array.getJSONObject(i));
			albumInfoList.add(albumInfo);
		}
		return albumInfoList;
	}
	
	/**
	 * The cast assumes the top-level value is an object; other JSON values throw
	 * ClassCastException.
	 */
	public static AlbumInfo parse(String json) throws JSONException {
		JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
		return parse(object);
	}
	
	/**
	 * All seven keys are required, and NumImages must be an integer or numeric string. The date
	 * text is turned into a Date by LifePicsUtils.getDateFromString, which alone decides the
	 * accepted format.
	 */
	public static AlbumInfo parse(JSONObject object) throws JSONException {
		List<Object> self = null;
		List<AlbumInfo> subAlbums = null;
		List<ImageInfo> images = null;
		String name = object.getString("Name");
		String albumID = object.getString("AlbumID");
		String parentID = object.getString("ParentID");
		String date = object.getString("Date");
		int numImages = object.getInt("NumImages");
		String path = object.getString("Path");
		String orientation = object.getString("Orientation");
		
		return new AlbumInfo(self,subAlbums,images,name,albumID,parentID,LifePicsUtils.getDateFromString(date),numImages,path,orientation);
	}

}
