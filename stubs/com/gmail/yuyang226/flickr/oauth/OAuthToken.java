/*
 * Stand-in for flickrj-android's OAuthToken: an OAuth token and its secret.
 */
package com.gmail.yuyang226.flickr.oauth;

public class OAuthToken {
	private String mOauthToken;
	private String mOauthTokenSecret;

	public String getOauthToken() {
		return mOauthToken;
	}

	public void setOauthToken(String oauthToken) {
		mOauthToken = oauthToken;
	}

	public String getOauthTokenSecret() {
		return mOauthTokenSecret;
	}

	public void setOauthTokenSecret(String oauthTokenSecret) {
		mOauthTokenSecret = oauthTokenSecret;
	}
}
