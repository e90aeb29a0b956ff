/*
 * Stand-in for restinstagram's InstagramCollection: one page of items and the next page's URL.
 */
package com.blinxbox.restinstagram;

import java.util.List;

public class InstagramCollection<T> {
	private final List<T> mData;
	private final String mNextPageUrl;

	InstagramCollection(List<T> data, String nextPageUrl) {
		mData = data;
		mNextPageUrl = nextPageUrl;
	}

	public List<T> getData() {
		return mData;
	}

	/**
	 * Null on the last page.
	 */
	public String getNextPageUrl() {
		return mNextPageUrl;
	}
}
