/*
 * Stand-in for flickrj-android's PhotosInterface, with the one member the app calls: the REST
 * method flickr.photos.getSizes on the Flickr service (see Flickr).
 */
package com.gmail.yuyang226.flickr.photos;

import com.gmail.yuyang226.flickr.Flickr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhotosInterface {
	private final Flickr mFlickr;

	public PhotosInterface(Flickr flickr) {
		mFlickr = flickr;
	}

	public Collection<Size> getSizes(String photoId) throws IOException, JSONException {
		JSONArray sizes = mFlickr.rest("flickr.photos.getSizes", "photo_id", photoId)
				.getJSONObject("sizes").getJSONArray("size");
		List<Size> result = new ArrayList<>();
		for (int i = 0; i < sizes.length(); i++) {
			JSONObject size = sizes.getJSONObject(i);
			// Each size's source and url are dropped; the library's Size keeps both.
			result.add(new Size(size.optString("label"), size.optInt("width"), size.optInt("height")));
		}
		return result;
	}
}
