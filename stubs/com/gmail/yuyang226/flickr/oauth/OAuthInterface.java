/*
 * Stand-in for flickrj-android's OAuthInterface, with only the members the app calls: the steps of
 * Flickr's OAuth sign-in, as plain requests to the Flickr service (see Flickr).
 */
package com.gmail.yuyang226.flickr.oauth;

import com.gmail.yuyang226.flickr.Flickr;
import com.gmail.yuyang226.flickr.auth.Permission;
import com.gmail.yuyang226.flickr.people.User;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OAuthInterface {
	private final Flickr mFlickr;

	public OAuthInterface(Flickr flickr) {
		mFlickr = flickr;
	}

	public OAuthToken getRequestToken(String callbackUrl) throws IOException {
		return token(form(mFlickr.get("services/oauth/request_token", "oauth_callback", callbackUrl)));
	}

	public URL buildAuthenticationUrl(Permission permission, OAuthToken token) throws IOException {
		return new URL(mFlickr.url("services/oauth/authorize", "oauth_token", token.getOauthToken(),
				"perms", permission.name().toLowerCase(Locale.US)));
	}

	/**
	 * tokenSecret goes unused; the library signs the access-token request with it.
	 */
	public OAuth getAccessToken(String token, String tokenSecret, String verifier) throws IOException {
		Map<String, String> values = form(mFlickr.get("services/oauth/access_token",
				"oauth_token", token, "oauth_verifier", verifier));
		if (values.get("user_nsid") == null) {
			throw new IOException("No access was granted");
		}
		return new OAuth(new User(values.get("user_nsid")), token(values));
	}

	private static OAuthToken token(Map<String, String> values) throws IOException {
		if (values.get("oauth_token") == null) {
			throw new IOException("No token was given");
		}
		OAuthToken token = new OAuthToken();
		token.setOauthToken(values.get("oauth_token"));
		token.setOauthTokenSecret(values.get("oauth_token_secret"));
		return token;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String pair : body.trim().split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}
}
