/*
 * Stand-in for restinstagram's MediaPost: a post's id and the pictures of two of its sizes, read
 * from the JSON item ("id", "images"/"thumbnail" and "images"/"standard_resolution").
 */
package com.blinxbox.restinstagram.types;

import org.json.JSONObject;

public class MediaPost {
	private final String mId;
	private final Images mImages;

	public MediaPost(JSONObject json) {
		mId = json.optString("id", null);
		JSONObject images = json.optJSONObject("images");
		mImages = new Images(images != null ? images : new JSONObject());
	}

	public String getId() {
		return mId;
	}

	public Images getImages() {
		return mImages;
	}

	public static class Images {
		private final Image mThumbnail;
		private final Image mStandardResolution;

		Images(JSONObject json) {
			mThumbnail = new Image(json.optJSONObject("thumbnail"));
			mStandardResolution = new Image(json.optJSONObject("standard_resolution"));
		}

		public Image getThumbnail() {
			return mThumbnail;
		}

		public Image getStandardResolution() {
			return mStandardResolution;
		}
	}

	public static class Image {
		private final String mUrl;
		private final int mWidth;
		private final int mHeight;

		Image(JSONObject json) {
			mUrl = json != null ? json.optString("url", null) : null;
			mWidth = json != null ? json.optInt("width") : 0;
			mHeight = json != null ? json.optInt("height") : 0;
		}

		public String getUrl() {
			return mUrl;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}
}
