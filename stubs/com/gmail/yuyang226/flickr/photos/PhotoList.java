/*
 * Stand-in for flickrj-android's PhotoList: one page of photos and the number of pages.
 */
package com.gmail.yuyang226.flickr.photos;

import java.util.ArrayList;

public class PhotoList extends ArrayList<Photo> {
	private final int mPages;

	public PhotoList(int pages) {
		mPages = pages;
	}

	public int getPages() {
		return mPages;
	}
}
