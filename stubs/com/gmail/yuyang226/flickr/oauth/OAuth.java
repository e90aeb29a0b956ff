/*
 * Stand-in for flickrj-android's OAuth: the access token and the user it was granted for.
 */
package com.gmail.yuyang226.flickr.oauth;

import com.gmail.yuyang226.flickr.people.User;

public class OAuth {
	private final User mUser;
	private final OAuthToken mToken;

	OAuth(User user, OAuthToken token) {
		mUser = user;
		mToken = token;
	}

	public User getUser() {
		return mUser;
	}

	public OAuthToken getToken() {
		return mToken;
	}
}
