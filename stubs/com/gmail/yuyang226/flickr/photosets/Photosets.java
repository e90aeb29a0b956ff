/*
 * Stand-in for flickrj-android's Photosets: one page of a user's albums and the number of pages.
 */
package com.gmail.yuyang226.flickr.photosets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Photosets {
	private final int mPageCount;
	private final List<Photoset> mPhotosets = new ArrayList<>();

	Photosets(int pageCount) {
		mPageCount = pageCount;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public Collection<Photoset> getPhotosets() {
		return mPhotosets;
	}
}
