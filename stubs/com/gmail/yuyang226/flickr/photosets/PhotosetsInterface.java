/*
 * Stand-in for flickrj-android's PhotosetsInterface, with only the members the app calls: the REST
 * methods flickr.photosets.getList and flickr.photosets.getPhotos on the Flickr service (see
 * Flickr), asking for the URLs of the thumbnail, medium and original sizes.
 */
package com.gmail.yuyang226.flickr.photosets;

import com.gmail.yuyang226.flickr.Flickr;
import com.gmail.yuyang226.flickr.photos.Photo;
import com.gmail.yuyang226.flickr.photos.PhotoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class PhotosetsInterface {
	private static final String URLS = "url_t,url_m,url_o";
	private final Flickr mFlickr;

	public PhotosetsInterface(Flickr flickr) {
		mFlickr = flickr;
	}

	public Photosets getList(String userId, int page, int perPage) throws IOException, JSONException {
		JSONObject reply = mFlickr.rest("flickr.photosets.getList", "user_id", userId, "page", page,
				"per_page", perPage, "primary_photo_extras", URLS).getJSONObject("photosets");
		Photosets photosets = new Photosets(reply.optInt("pages"));
		JSONArray sets = reply.getJSONArray("photoset");
		for (int i = 0; i < sets.length(); i++) {
			JSONObject set = sets.getJSONObject(i);
			JSONObject extras = set.optJSONObject("primary_photo_extras");
			Photo primary = new Photo(set.optString("primary"), extras != null ? extras : new JSONObject());
			JSONObject title = set.optJSONObject("title");
			photosets.getPhotosets().add(new Photoset(set.getString("id"),
					title != null ? title.optString("_content") : set.optString("title"), set.optInt("photos"), primary));
		}
		return photosets;
	}

	public PhotoList getPhotos(String photosetId, int perPage, int page) throws IOException, JSONException {
		JSONObject reply = mFlickr.rest("flickr.photosets.getPhotos", "photoset_id", photosetId,
				"per_page", perPage, "page", page, "extras", URLS).getJSONObject("photoset");
		PhotoList photos = new PhotoList(reply.optInt("pages"));
		JSONArray list = reply.getJSONArray("photo");
		for (int i = 0; i < list.length(); i++) {
			JSONObject photo = list.getJSONObject(i);
			photos.add(new Photo(photo.getString("id"), photo));
		}
		return photos;
	}
}
