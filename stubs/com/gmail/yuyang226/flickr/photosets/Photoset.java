/*
 * Stand-in for flickrj-android's Photoset: an album with its title, photo count and cover photo.
 */
package com.gmail.yuyang226.flickr.photosets;

import com.gmail.yuyang226.flickr.photos.Photo;

public class Photoset {
	private final String mId;
	private final String mTitle;
	private final int mPhotoCount;
	private final Photo mPrimaryPhoto;

	Photoset(String id, String title, int photoCount, Photo primaryPhoto) {
		mId = id;
		mTitle = title;
		mPhotoCount = photoCount;
		mPrimaryPhoto = primaryPhoto;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getPhotoCount() {
		return mPhotoCount;
	}

	public Photo getPrimaryPhoto() {
		return mPrimaryPhoto;
	}
}
