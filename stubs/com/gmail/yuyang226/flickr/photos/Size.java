/*
 * Stand-in for flickrj-android's Size: one size of a photo. Flickr names the sizes; the label is
 * the index of the name in LABELS (5 for "Original"), or -1 for any other name.
 */
package com.gmail.yuyang226.flickr.photos;

import java.util.Arrays;
import java.util.List;

public class Size {
	private static final List<String> LABELS = Arrays.asList("Thumbnail", "Square", "Small", "Medium", "Large", "Original");

	private final int mLabel;
	private final int mWidth;
	private final int mHeight;

	Size(String label, int width, int height) {
		mLabel = LABELS.indexOf(label);
		mWidth = width;
		mHeight = height;
	}

	public int getLabel() {
		return mLabel;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
