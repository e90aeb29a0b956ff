/*
 * Stand-in for flickrj-android's Photo: a photo's id and the URLs of three of its sizes.
 */
package com.gmail.yuyang226.flickr.photos;

import org.json.JSONObject;

public class Photo {
	private final String mId;
	private final String mThumbnailUrl;
	private final String mMediumUrl;
	private final String mOriginalUrl;

	/**
	 * From a reply's photo entry, whose "url_t", "url_m" and "url_o" extras give the URLs.
	 */
	public Photo(String id, JSONObject extras) {
		mId = id;
		// Null without the extra; the library builds such URLs from farm, server and secret.
		mThumbnailUrl = extras.optString("url_t", null);
		mMediumUrl = extras.optString("url_m", null);
		mOriginalUrl = extras.optString("url_o", null);
	}

	public String getId() {
		return mId;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getMediumUrl() {
		return mMediumUrl;
	}

	public String getOriginalUrl() {
		return mOriginalUrl;
	}
}
