/*
 * Stand-in for flickrj-android's User: the signed-in user's id (Flickr's "user_nsid").
 */
package com.gmail.yuyang226.flickr.people;

public class User {
	private final String mId;

	public User(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
